package app.server;

import p1.t_2;

/**
 * Every transport failure becomes state 3 through onRequestError.
 */
public class PostErrorListener implements p1.p_2.a_2 {
    public final DataRequest request;

    public PostErrorListener(DataRequest dataRequest) {
        this.request = dataRequest;
    }

    @Override
    public void a(t_2 error) {
        this.request.onRequestError(error);
    }
}
