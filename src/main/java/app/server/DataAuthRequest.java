package app.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Adds only the Basic auth header, built from the request's authKey when the headers are
 * requested.
 */
public class DataAuthRequest extends q1.j_2 {
    public final DataRequest request;

    public DataAuthRequest(DataRequest dataRequest, int method, String url, p1.p_2.b_2 listener, p1.p_2.a_2 errorListener) {
        super(method, url, listener, errorListener);
        this.request = dataRequest;
    }

    @Override
    public Map<String, String> j() {
        HashMap<String, String> params = new HashMap();
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(this.request.context, this.request.authKey));
        return params;
    }
}
