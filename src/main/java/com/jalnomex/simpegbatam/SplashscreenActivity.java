/*
 * Shows a splash screen that decides, each time it resumes, whether to try an automatic sign-in,
 * and then finishes with a result for its caller. onCreate reads the autologin preference and sets
 * the starting progress. onResume runs checkConnection. With no network it offers a retry. With
 * autologin off it finishes cancelled. Otherwise it sends an authorization request through a
 * SplashscreenDataRequest. That request's onStateChanged turns the reported status into RESULT_OK
 * or RESULT_CANCELED with error extras, and finishWithDelay fills the bar and closes the screen
 * after a short pause.
 */
package com.jalnomex.simpegbatam;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import app.network.VolleySingleton;

import app.server.DataAuthRequest;
import app.server.DataErrorListener;
import app.server.DataRequest;
import app.server.AppSettings;
import app.server.LoginResponseListener;
import app.server.NetworkUtil;

public class SplashscreenActivity extends AppCompatActivity {

    public static final int NO_RESULT = 0;

    public boolean autoLogin;
    public int progress;

    public ProgressBar progressBar;
    public SplashscreenDataRequest dataRequest;

    /**
     * Reports the outcome of the authorization check back to this activity; the error and message
     * values it copies into the result come from DataRequest.
     */
    public class SplashscreenDataRequest extends DataRequest {

        public SplashscreenDataRequest(Context context) {
            super(context);
        }

        @Override
        public void onStateChanged(int status) {
            Log.v("SplashscreenActivity", "--OnFinish");
            Log.d("SplashscreenActivity", "status=" + status);


            int resultCode;
            Intent intent = new Intent();
            // Only status 1 counts as success; any other value returns RESULT_CANCELED with the
            // caption and message extras attached.
            if (status == 1) {
                resultCode = RESULT_OK;
            } else {
                resultCode = RESULT_CANCELED;

                intent.putExtra("error_caption", error);
                intent.putExtra("error_message", message);
            }

            // The raw status is sent in both cases, so the caller sees which value ended the
            // check.
            intent.putExtra("status", status);
            setResult(resultCode, intent);
            finishWithDelay();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SplashscreenActivity", "--onCreate");
        setContentView(R.layout.activity_splashscreen);
        Context context = getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(
                context.getString(R.string.pref_name), Context.MODE_PRIVATE);
        // A missing setting defaults to 1, so autologin stays on until some other value is stored.
        autoLogin = sp.getInt("setting.autologin", 1) == 1;

        progressBar = findViewById(R.id.progressBarSS);
        // With autologin, progress starts at 7, rises to 8 once the network check passes and ends
        // at 10 in finishWithDelay. Without it the bar is hidden, so isShown() is false and the
        // later setProgress calls are skipped.
        if (autoLogin) {
            progress = 7;
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progress = 5;
            progressBar.setVisibility(View.GONE);
        }
        progressBar.setProgress(progress);
    }

    public final void checkConnection() {
        Log.v("SplashscreenActivity", "--checkConnection");

        if (NetworkUtil.isNetworkAvailable(this))
        {
            if (progressBar != null && progressBar.isShown())
                progressBar.setProgress(progress + 1);
            // A new request object is built on every call, and onResume calls this each time the
            // screen comes back to the foreground.
            dataRequest = new SplashscreenDataRequest(this);
            //Auto login?
            if (autoLogin) {
                Log.v("SplashscreenActivity", "--do: CheckAuthorization");
                DataRequest request = dataRequest;
                Log.v("DataRequest", "--checkAuthorization()");
                // The authorization check runs only when the request's state is not already 0.
                // Setting 0 first means a second pass over the same request would skip it.
                if (request.state != 0) {
                    request.setState(0);
                    request.authKey = AppSettings.getAuthKey(request.context);
                    // An empty stored key leaves nothing to verify, so the state becomes -1
                    // without any network call.
                    if (request.authKey.length() == 0) {
                        request.setState(-1);
                    } else if (NetworkUtil.isNetworkAvailable(request.context)) {
                        String serverUrl = AppSettings.getServerUrl(request.context) +
                                request.context.getString(R.string.server_login);
                        Log.d("DataRequest", "url=" + serverUrl);

                        // A GET to the server's login path is queued on the shared Volley queue,
                        // and both the response and error listeners are handed the request object.
                        DataAuthRequest authRequest =
                                new DataAuthRequest(request, Request.Method.GET, serverUrl,
                                        new LoginResponseListener(request), new DataErrorListener(request));

                        VolleySingleton.getInstance(request.context).addToRequestQueue(authRequest);
                    } else {
                        request.setState(3);
                    }
                }
            } else {
                // With autologin off, the splash ends with RESULT_CANCELED and no result intent.
                Log.v("SplashscreenActivity", "--do: cancel");
                setResult(RESULT_CANCELED);
                finishWithDelay();
            }
        } else {
            // The retry dialog is skipped once the activity is already finishing.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(getString(R.string.connection_problem));
                builder.setMessage(getString(R.string.continue_confirmation));
                // Yes reruns the whole check, which may show this dialog again. No finishes the
                // activity and ends the process. Because the dialog is not cancelable, one of the
                // two must be chosen.
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkConnection();
                    }
                });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                        System.exit(0);
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.v("SplashscreenActivity", "--onResume");
        checkConnection();
    }

    /**
     * Fills the bar to 10 and finishes after 500 ms with autologin or 800 ms without. The caller
     * receives whatever result was set before this call.
     */
    public final void finishWithDelay() {
        if (progressBar != null && progressBar.isShown())
            progressBar.setProgress(10);

        int delay = autoLogin ? 500 : 800;

        // Handler() with no arguments posts to the looper of the thread that calls it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.v("SplashscreenActivity", "--run postDelayed");
                finish();
            }
        }, delay);
    }
}
