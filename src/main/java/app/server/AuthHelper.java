/*
 * Builds a query-style string of app id, platform, the fixed version "1.6.0", SDK level and an
 * optional auth key, with each value URL-encoded as UTF-8. encodeAuth then Base64-encodes that
 * string without line breaks, giving the Basic Authorization value that the request classes put in
 * their headers.
 */
package app.server;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.jalnomex.simpegbatam.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AuthHelper {
    public static String buildParams(Context ctx, String authKey) {
        String params;
        try {
            params = "appid=" + URLEncoder.encode(ctx.getString(R.string.app_id), "UTF-8") + "&platform=" + URLEncoder.encode(ctx.getString(R.string.app_platform), "UTF-8") + "&version=" + URLEncoder.encode("1.6.0", "UTF-8") + "&osversion=" + Build.VERSION.SDK_INT;
            // A null or empty key leaves the authkey field out entirely, rather than sending it
            // with an empty value.
            if (authKey != null && authKey.length() > 0) {
                params = params + "&authkey=" + URLEncoder.encode(authKey, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, the whole string becomes empty, so encodeAuth returns an empty
            // Base64 value and the header reads just "Basic ".
            params = "";
        }
        return params;
    }

    public static String encodeAuth(Context ctx, String authKey) {
        String params = buildParams(ctx, authKey);
        // The string is already percent-encoded ASCII, so the default charset used by getBytes()
        // does not change its bytes.
        return Base64.encodeToString(params.getBytes(), Base64.NO_WRAP);
    }
}
