/*
 * Reads and writes settings in one private preferences file, each getter falling back to a default
 * when its key is missing. initialize derives the stored device id from the system id and the
 * bad-id list that setBadIdList saved earlier. The other setters store single values such as the
 * location mode, the info notice and the employee group. Device details and the emulator check
 * read Build fields, not preferences.
 */
package app.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.jalnomex.simpegbatam.R;

import java.util.Arrays;

/**
 * Settings kept in the app's preferences file (R.string.pref_name). The server base address is
 * the R.string.server_url setting.
 */
public class AppSettings {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
    }

    /**
     * Stores this device's id once per start. An id the server lists as bad is stored empty.
     */
    public static void initialize(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; replacing it keeps the list check and the stored value non-null.
        if (deviceId == null) {
            deviceId = "";
        }
        // The list is comma-separated and matched by whole entries: with "a1,b2" the id b2 is
        // blanked but b is not.
        String badIds = getPrefs(context).getString("badidlist", "");
        if (Arrays.asList(badIds.split(",")).contains(deviceId)) {
            deviceId = "";
        }
        // apply() writes to disk in the background, but getDeviceId called right after already
        // sees the new value.
        getPrefs(context).edit().putString("device.id", deviceId).apply();
    }

    public static String getServerUrl(Context context) {
        return context.getString(R.string.server_url);
    }

    public static String getAuthKey(Context context) {
        return getPrefs(context).getString("authkey", "");
    }

    public static int getLocationMode(Context context) {
        return getPrefs(context).getInt("location.mode", 0);
    }

    public static void setLocationMode(Context context, int mode) {
        getPrefs(context).edit().putInt("location.mode", mode).apply();
    }

    public static void setFakeGpsList(Context context, String packageNames) {
        getPrefs(context).edit().putString("fakegpsapps", packageNames).apply();
    }

    public static void setBadIdList(Context context, String badIds) {
        getPrefs(context).edit().putString("badidlist", badIds).apply();
    }

    /**
     * Both keys go in one edit, so the notice id and its text are saved together; AppInfoListener
     * later copies appinfo.id into appinfo.read.
     */
    public static void setInfo(Context context, int id, String text) {
        getPrefs(context).edit().putInt("appinfo.id", id).putString("appinfo.text", text).apply();
    }

    public static void setPositionEnabled(Context context, int enabled) {
        getPrefs(context).edit().putInt("posisi.enable", enabled).apply();
    }

    /**
     * 1 for civil servants (NIP login), 3 for contract staff (NIK login).
     */
    public static int getEmployeeGroup(Context context) {
        return getPrefs(context).getInt("employee.group", 1);
    }

    public static void setEmployeeGroup(Context context, int group) {
        getPrefs(context).edit().putInt("employee.group", group).apply();
    }

    public static String getDeviceId(Context context) {
        return getPrefs(context).getString("device.id", "");
    }

    /**
     * For example, with separator " / " the result reads manufacturer / model / Android release /
     * SDK level.
     */
    public static String getDeviceInfo(Context context, String separator) {
        return Build.MANUFACTURER + separator + Build.MODEL + separator + "Android " + Build.VERSION.RELEASE
                + separator + "SDK " + Build.VERSION.SDK_INT;
    }

    public static boolean isEmulator() {
        // True as soon as any one of these build-property checks matches.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }
}
