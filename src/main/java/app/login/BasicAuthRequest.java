/*
 * A Volley string request that adds an Authorization header built from the stored token. Method,
 * URL and listeners are passed through as for a plain StringRequest. The activity is kept only to
 * reach the application context that the encoder needs.
 */
package app.login;

import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import app.server.AuthHelper;

public class BasicAuthRequest extends StringRequest
{
    public final String token;
    public final LoginActivity activity;
    public BasicAuthRequest(LoginActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, String token)
    {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders()
    {
        HashMap<String, String> params = new HashMap<>();
        // The value is "Basic " followed by whatever AuthHelper.encodeAuth returns for the token,
        // and the returned map holds only this one header.
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(activity.getApplicationContext(),token));
        return params;
    }
}
