/*
 * Handles the reply to a check-in post for a DataRequest. It copies the server's error and message
 * into the request. On an empty error it stores the returned check-in through saveCheckin and
 * reports state 1; other replies end in state 2.
 */
package app.server;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

import model.CheckinRecord;

public class PostResponseListener implements Response.Listener {
    public final DataRequest request;

    public PostResponseListener(DataRequest dataRequest) {
        this.request = dataRequest;
    }

    @Override
    public void onResponse(Object response) {
        String resp = (String) response;
        Log.d("postRequest", resp);
        JSONObject jObject = null;
        String msg = "";
        String error = "";
        try {
            jObject = new JSONObject(resp);
            error = jObject.getString("error");
            msg = jObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike fetchLocations, a reply with an error but no message still counts, so the
        // server's error is kept and only the empty message gets a default. A reply with neither
        // falls back to default texts.
        if (msg.length() > 0 || error.length() > 0) {
            this.request.error = error;
            this.request.message = msg;
            if (error.length() == 0) {
                // State 1 is reported even if the check-in fields are missing. In that case no
                // record is saved and the previous checkin stays.
                try {
                    String checktime = jObject.getString("checktime");
                    String checkdate = jObject.getString("checkdate");
                    int checktype = jObject.getInt("checktype");
                    String posisi = jObject.getString("event");
                    // The record's last argument is always 0 here.
                    CheckinRecord cr = new CheckinRecord(checktype, checkdate, checktime, posisi, 0);
                    this.request.saveCheckin(cr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.request.setState(1);
                return;
            }
            this.request.setState(2);
            return;
        }
        this.request.setState(2);
    }
}
