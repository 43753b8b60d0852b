/*
 * Success counterpart of MainErrorListener: it logs the string reply, finishes the MainActivity
 * and ends the process with exit code 0, without examining the reply's content.
 */
package app.server;

import com.android.volley.Response;

import android.util.Log;

import com.jalnomex.simpegbatam.MainActivity;

public class MainResponseListener implements Response.Listener {
    public final MainActivity activity;

    public MainResponseListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onResponse(Object response) {
        Log.v("MainActivity", "--onResponse");
        String resp = (String) response;
        Log.d("MainActivity", "response=" + resp);
        this.activity.finish();
        System.exit(0);
    }
}
