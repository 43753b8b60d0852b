/*
 * Works like AuthenticatedRequest, except that the context and auth key come from a DataRequest
 * when the headers are built. A key refreshed on that DataRequest after construction is therefore
 * still sent.
 */
package app.server;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class DataAuthRequest extends StringRequest {
    public final DataRequest request;

    public DataAuthRequest(DataRequest dataRequest, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.request = dataRequest;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> params = new HashMap();
        params.put("Authorization", "Basic " + AuthHelper.encodeAuth(this.request.context, this.request.authKey));
        return params;
    }
}
