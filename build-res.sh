#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into TARGET/aar-files: their classes go onto the class path
# (TARGET/classes-deps, copied into TARGET/classes), and aapt links their res with the app's,
# writing R for every package and the resource APK that Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aar" "$target/classes-deps" "$target/classes" "$target/generated-sources/r"
res_args=() packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes-deps"
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
rm -f "$target/classes-deps/META-INF/MANIFEST.MF"
cp -r "$target/classes-deps/." "$target/classes/"
(IFS=:; echo "${packages[*]}") > "$target/aar-packages.txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --custom-package com.jalnomex.simpegbatam \
    --extra-packages "$(cat "$target/aar-packages.txt")" \
    -F "$target/resources.ap_"
