/*
 * Passes failures of a post request to the owning DataRequest's onRequestError, which logs them
 * and ends in state 3.
 */
package app.server;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PostErrorListener implements Response.ErrorListener {
    public final DataRequest request;

    public PostErrorListener(DataRequest dataRequest) {
        this.request = dataRequest;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.request.onRequestError(error);
    }
}
