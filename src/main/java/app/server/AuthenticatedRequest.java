/*
 * A Volley string request bound to a MainActivity that adds an Authorization header: "Basic " plus
 * AuthHelper.encodeAuth over the application context and the key given at construction. The body
 * and response handling stay with StringRequest and the listeners passed in.
 */
package app.server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import com.jalnomex.simpegbatam.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class AuthenticatedRequest extends StringRequest {
    public final String authKey;
    public final MainActivity activity;

    public AuthenticatedRequest(MainActivity mainActivity, int method, String url, Response.Listener responseListener, Response.ErrorListener errorListener, String authKey) {
        super(method, url, responseListener, errorListener);
        this.activity = mainActivity;
        this.authKey = authKey;
    }

    /**
     * The map is rebuilt on each call, so the encoded value is computed from the app resources as
     * they are when Volley asks for headers.
     */
    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap();
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(this.activity.getApplicationContext(), this.authKey));
        return params;
    }
}
