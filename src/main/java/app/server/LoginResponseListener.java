/*
 * Handles a login reply for a DataRequest. Success needs an empty error plus non-empty username
 * and fullname. After success, optional settings found in the reply are stored through AppSettings
 * and the request ends in state 1. Any other reply ends in state 2.
 */
package app.server;

import com.android.volley.Response;

import android.util.Log;

import com.jalnomex.simpegbatam.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener {
    public final DataRequest request;

    public LoginResponseListener(DataRequest dataRequest) {
        this.request = dataRequest;
    }

    @Override
    public void onResponse(Object response) {
        String resp = (String) response;
        Log.d("getResponse", resp);
        JSONObject jObject = null;
        // Stays 0 unless the user check passes; a JSON error at any step before that also leaves
        // it at 0.
        int authResult=0;
        try {
            String error="";
            jObject = new JSONObject(resp);
            error=jObject.getString("error");
            if(error.length()==0) {
                String user = jObject.getString("username");
                String name = jObject.getString("fullname");
                if(user.length()>0&&name.length()>0) {
                    authResult=1;
                }
            }
            else {
                // A server error sets the authentication-failed title and uses the server's error
                // string as the message. setState(2) then keeps both, since neither is empty.
                this.request.error = this.request.context.getString(R.string.authentication_failed);
                this.request.message = error;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Settings are stored only after a successful login.
        if(authResult!=0) {
            // fakegpslist and badidlist share one try block. If fakegpslist is missing, the
            // exception is thrown before badidlist is read, and neither list is saved.
            try {
                String fakeGpsList = jObject.getString("fakegpslist");
                if (fakeGpsList != null) {
                    AppSettings.setFakeGpsList(this.request.context, fakeGpsList);
                }
                String badIdList = jObject.getString("badidlist");
                if (badIdList != null) {
                    AppSettings.setBadIdList(this.request.context, badIdList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Each remaining group has its own try block, so a missing info or posisi.enable key
            // skips only that group. Keys such as "info.id" are read as literal flat names, not as
            // nested paths.
            try {
                int infoId = jObject.getInt("info.id");
                String infoText = jObject.getString("info.text");
                AppSettings.setInfo(this.request.context, infoId, infoText);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                int posisiEnable = jObject.getInt("posisi.enable");
                AppSettings.setPositionEnabled(this.request.context, posisiEnable);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 0 maps to state 2 and any success to state 1. Failure texts left empty by this listener
        // get defaults in setState.
        this.request.setState(authResult==0?2:1);
    }
}
