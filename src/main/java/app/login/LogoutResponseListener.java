/*
 * Handles the server reply to a logout request. When the reply is JSON with an empty error field,
 * the stored authkey preference is cleared. Whatever the reply, the activity is then finished and
 * the process exits with status 0.
 */
package app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.jalnomex.simpegbatam.R;
import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public class LogoutResponseListener implements Response.Listener
{
    public final LoginActivity activity;

    @Override
    public void onResponse(Object o)
    {
        String response = (String) o;
        Log.d("postRequest", response);
        String error = null;
        JSONObject jsonResponse = null;
        try
        {
            jsonResponse = new JSONObject(response);
            // A non-JSON body or a missing error key leaves error null, so the key is kept but the
            // app still exits.
            error = jsonResponse.getString("error");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if (error != null && error.length() == 0) // tidak ada error
        {
            // hapus token
            SharedPreferences sharedPref = activity.getSharedPreferences(activity.getString(R.string.pref_name),Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // The key is overwritten with an empty string rather than removed. commit writes
            // synchronously, so the change is stored before System.exit below ends the process.
            editor.putString("authkey","");
            editor.commit();
        }
        activity.finish();
        System.exit(0);
    }

    public LogoutResponseListener(LoginActivity activity)
    {
        this.activity = activity;
    }
}
