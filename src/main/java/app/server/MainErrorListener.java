package app.server;

import android.util.Log;

import com.jalnomex.simpegbatam.MainActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import p1.t_2;

/**
 * The error body, when present, is only logged. Every failure ends the app with exit status -1
 * after finishing the activity.
 */
public class MainErrorListener implements p1.p_2.a_2 {
    public final MainActivity activity;

    public MainErrorListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void a(t_2 error) {
        error.printStackTrace();
        p1.l_2 response = error.j;
        if (error instanceof p1.r_2) {
            if (response != null) {
                try {
                    String json = new String(response.a, q1.e_2.b(response.b, "utf-8"));
                    Log.d("MainActivity", json);
                    new JSONObject(json);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        this.activity.finish();
        System.exit(-1);
    }
}
