/*
 * Error listener for MainActivity requests. It logs the error, and for a ServerError with a body
 * also decodes and logs that body. It then finishes the activity and ends the process with exit
 * code -1.
 */
package app.server;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.toolbox.HttpHeaderParser;

import android.util.Log;

import com.jalnomex.simpegbatam.MainActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class MainErrorListener implements Response.ErrorListener {
    public final MainActivity activity;

    public MainErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        NetworkResponse response = error.networkResponse;
        if (error instanceof ServerError) {
            if (response != null) {
                try {
                    // The charset comes from the response headers, with UTF-8 as the default. The
                    // parsed JSONObject is not kept, so a body that is not JSON only adds a logged
                    // stack trace.
                    String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                    Log.d("MainActivity", json);
                    new JSONObject(json);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // finish() only asks the activity to close; System.exit then stops the whole process
        // immediately.
        this.activity.finish();
        System.exit(-1);
    }
}
