package app.server;

import com.jalnomex.simpegbatam.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * authKey is fixed at construction, unlike DataRequest-based requests, which read it when the
 * headers are built.
 */
public class AuthenticatedRequest extends q1.j_2 {
    public final String authKey;
    public final MainActivity activity;

    public AuthenticatedRequest(MainActivity mainActivity, int method, String url, p1.p_2.b_2 responseListener, p1.p_2.a_2 error, String authKey) {
        super(method, url, responseListener, error);
        this.activity = mainActivity;
        this.authKey = authKey;
    }

    @Override
    public Map<String, String> j() {
        HashMap<String, String> params = new HashMap();
        // The application context is used, not the activity.
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(this.activity.getApplicationContext(), this.authKey));
        return params;
    }
}
