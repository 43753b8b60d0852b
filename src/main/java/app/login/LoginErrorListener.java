/*
 * A Volley error listener for the login screen that logs the failure and then shuts the app down.
 * For a ServerError that carries a response, the body is decoded and written to the debug log. In
 * every case the activity is finished and the process exits with status -1.
 */
package app.login;

import android.util.Log;

import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;

public class LoginErrorListener implements Response.ErrorListener
{
    public final LoginActivity activity;
    @Override
    public void onErrorResponse(VolleyError error)
    {
        error.printStackTrace();
        NetworkResponse networkResponse = error.networkResponse;
        String body = "";
        // Only ServerError errors that carry a network response have their body decoded and logged. Other
        // error types go straight to exit.
        if (error instanceof ServerError)
        {
            if (networkResponse != null)
            {
                try
                {
                    // parseCharset takes the charset from the Content-Type header and falls back
                    // to utf-8 when none is given. An unsupported charset throws, the exception is
                    // printed, and body stays empty.
                    body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                    Log.d("LoginActivity", body);
                    JSONObject jsonResponse = new JSONObject(body);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Unlike LogoutResponseListener, which exits with 0, this path ends the process with
        // status -1 right after finishing the activity.
        activity.finish();
        System.exit(-1);
    }

    public LoginErrorListener(LoginActivity activity)
    {
        this.activity = activity;
    }

}
