package app.login;

import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import p1.p_2;

import q1.j_2;

import app.server.AuthHelper;

/**
 * Request that sends a Basic Authorization header built by AuthHelper from the token given at
 * construction.
 */
public class BasicAuthRequest extends j_2
{
    public final String token;
    public final LoginActivity activity;
    public BasicAuthRequest(LoginActivity activity, int method, String url, p_2.b_2 listener, p_2.a_2 errorListener, String token)
    {
        super(method, url, listener, errorListener);
        this.activity = activity;
        this.token = token;
    }

    @Override
    public Map<String, String> j()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("Authorization", "Basic " + AuthHelper.getCredentials(activity.getApplicationContext(),token));
        return params;
    }
}
