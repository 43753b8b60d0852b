package app.login;

import android.util.Log;

import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import p1.l_2;
import p1.p_2;
import p1.r_2;
import p1.t_2;

import q1.e_2;

public class LoginErrorListener implements p_2.a_2
{
    public final LoginActivity activity;
    @Override
    public void a(t_2 error)
    {
        error.printStackTrace();
        l_2 networkResponse = error.j;
        String body = "";
        // Only r_2 errors that carry a network response have their body decoded and logged. Other
        // error types go straight to exit.
        if (error instanceof r_2)
        {
            if (networkResponse != null)
            {
                try
                {
                    body = new String(networkResponse.a, e_2.b(networkResponse.b, "utf-8"));
                    Log.d("LoginActivity", body);
                    JSONObject jsonResponse = new JSONObject(body);
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Every failure ends the activity and exits the process with status -1.
        activity.finish();
        System.exit(-1);
    }

    public LoginErrorListener(LoginActivity activity)
    {
        this.activity = activity;
    }

}
