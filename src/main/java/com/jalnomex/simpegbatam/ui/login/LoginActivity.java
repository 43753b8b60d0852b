/*
 * Serves two roles chosen by the launching intent: a logout step that shows no layout, and the
 * interactive sign-in form. With actionId 2, it uses the stored auth key, the autologin setting
 * and the actionFlag extra to decide whether to post a logout request; if it does not post one, it
 * exits the process. In any other case it builds the form, validates input on every edit into the
 * view model's formState, and sends credentials through LoginViewModel.login. The loginResult
 * observer then saves the returned name and key to preferences and hands them back to the caller
 * with RESULT_OK.
 */
package com.jalnomex.simpegbatam.ui.login;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnomex.simpegbatam.R;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;

import app.network.VolleySingleton;

import app.server.AppSettings;

import app.login.BasicAuthRequest;
import app.login.LoggedInUserView;
import app.login.LoginErrorListener;
import app.login.LoginUiState;
import app.login.LoginViewModel;
import app.login.LoginViewModelFactory;
import app.login.LogoutResponseListener;
import app.login.ValidationResult;

public class LoginActivity extends AppCompatActivity {

    public LoginViewModel viewModel;
    /**
     * Application context captured only in the form branch of onCreate; onTextLupaClicked and the
     * group dialog read it, and it stays null on the logout path.
     */
    public Context context;

    public static final int NO_ACTION = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //actionId = 2  ==> logout
        int actionId = this.getIntent().getIntExtra("actionId", NO_ACTION);
        boolean doFinish = true;

        final String TAG = "LoginActivity";
        Log.d(TAG, String.format("actionId = %d", actionId));
        if (actionId == 2){
            int actionFlag = this.getIntent().getIntExtra("actionFlag", NO_ACTION);
            // Any nonzero actionFlag counts as a manual logout.
            boolean isManualLogout = actionFlag != 0;
            Log.v(TAG, "--logout");

            SharedPreferences sp =
                    this.getSharedPreferences(getString(R.string.pref_name), Context.MODE_PRIVATE);
            String authKey = sp.getString("authkey","");

            int autoLogin = sp.getInt("setting.autologin", 1);

            boolean doLogout = false;

            Log.d(TAG, "flag="+actionFlag);
            // Only whether a key exists is logged; the key itself is masked.
            Log.d(TAG, "authKey="+(authKey.length() != 0 ? "***" : ""));
            Log.d(TAG, "autoLogin="+autoLogin);

            // With no stored key nothing is sent. A manual logout with a key always posts; an
            // automatic one posts only when autologin is not 1. Example: key present, flag 0,
            // autologin 1 gives doLogout false, so the process simply exits.
            if (authKey.length() != 0) {
                //manual logout selalu do logout
                if (isManualLogout) {
                    doLogout = true;
                } else {
                    //Bagaimana jika setting autologin  false
                    if (autoLogin != 1) {
                        doLogout = true;
                    }
                }
            }

            if (doLogout) {
                String serverUrl = AppSettings.getServerUrl(this) +
                        getString(R.string.server_logout);
                Log.d(TAG, "url="+serverUrl);

                // The POST is built with the stored key, and this activity is passed to both
                // listeners. doFinish is then cleared, so the activity is not finished here and
                // stays open with no content view.
                BasicAuthRequest stringRequest =
                        new BasicAuthRequest(this,
                                Request.Method.POST, serverUrl,
                                new LogoutResponseListener(this), new LoginErrorListener(this),
                                authKey);

                VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);

                doFinish = false;
            }

            // finish() followed by System.exit(0) ends the whole process, not just this screen.
            if (doFinish) {
                finish();
                System.exit(0);
            }
            // Both logout outcomes return here, so the form setup below never runs on this path.
            return;
        } else {
            doFinish = false;
        }

        if (!doFinish) {
            setContentView(R.layout.activity_login);

            context = getApplicationContext();
            // Models are stored under a default key. An existing LoginViewModel is reused; otherwise
            // the factory creates one, and it replaces whatever was stored under the key.
            viewModel = new ViewModelProvider(this, new LoginViewModelFactory()).get(LoginViewModel.class);
            // The view model gets this activity as its context; the username-length rule below
            // reads the employee group through it.
            viewModel.context = this;

            SharedPreferences sp = this.getSharedPreferences(this.getString(R.string.pref_name), Context.MODE_PRIVATE);
            String authKey = sp.getString("authkey", "");
            String fbaseToken = sp.getString("fbaseToken", "");

            // The stored fbaseToken, or an empty string when none is saved, is given to the view
            // model before any login is sent.
            viewModel.fbaseToken = fbaseToken;

            final EditText usernameEditText = findViewById(R.id.username);
            final EditText passwordEditText = findViewById(R.id.password);
            final Button loginButton = findViewById(R.id.login);
            final ProgressBar loadingProgressBar = findViewById(R.id.loading);


            int groupType = AppSettings.getEmployeeGroup(context);
            // Called before the text watchers are attached, so clearing the username here does not
            // trigger validation.
            updateUsernameHint(groupType);

            //Observer - KEY control validation
            viewModel.formState.observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    // The observer is raw-typed, so the value is cast, and a null value is
                    // ignored.
                    ValidationResult result = (ValidationResult) o;
                    if (result == null)
                        return;
                    boolean success = result.flag;

                    // The button is enabled only for a valid result, and each field error is set
                    // only when its resource id is present.
                    loginButton.setEnabled(success);
                    if (result.first != null) {
                        usernameEditText.setError(getString(result.first));
                    }
                    if (result.second != null) {
                        passwordEditText.setError(getString(result.second));
                    }
                }
            });
            //Observer - KEY render screen
            viewModel.loginResult.observe(this, new Observer() {
                @Override
                public void onChanged(Object o) {
                    LoginUiState loginResult = (LoginUiState) o;
                    if (loginResult == null)
                        return;
                    // Any result ends the loading state, whether the login succeeded or failed.
                    loadingProgressBar.setVisibility(View.GONE);
                    usernameEditText.setEnabled(true);
                    passwordEditText.setEnabled(true);

                    boolean success = false;
                    // A non-null userView is the only success signal. errorRes takes priority over
                    // errorMessage, and an empty message shows no toast.
                    if (loginResult.userView != null) {
                        success = true;
                    }
                    if (loginResult.errorRes != null) {
                        Toast.makeText(getApplicationContext(),
                                loginResult.errorRes, Toast.LENGTH_SHORT).show();
                    } else if (loginResult.errorMessage != null) {
                        String message = loginResult.errorMessage;
                        if (message.length() > 0)
                            Toast.makeText(getApplicationContext(),
                                    message, Toast.LENGTH_SHORT).show();
                    }

                    if (success) {
                        LoggedInUserView userView = loginResult.userView;

                        Context context = LoginActivity.this.context;
                        // commit() writes synchronously, so the new key is stored before the
                        // result is returned and the screen closes.
                        SharedPreferences.Editor editor =
                                context.getSharedPreferences(context.getString(R.string.pref_name), MODE_PRIVATE).edit();
                        editor.putString("userdisplayname", userView.displayName);
                        editor.putString("authkey", userView.authKey);
                        editor.commit();

                        // The same name and key are also returned in the result intent.
                        Intent intent = new Intent();
                        intent.putExtra("userdisplayname", userView.displayName);
                        intent.putExtra("authkey", userView.authKey);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } else {
                        // On failure the fields keep their text; only any pending IME composition
                        // is cleared.
                        passwordEditText.clearComposingText();
                        usernameEditText.clearComposingText();
                    }

                }
            });

            // One watcher serves both fields, so editing either one re-validates the whole form.
            TextWatcher afterTextChangedListener = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // ignore
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ignore
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String username = usernameEditText.getText().toString();
                    // Typing exactly 0000 as the username opens the employee group dialog instead
                    // of validating.
                    if (username.equals("0000")) {
                        showEmployeeGroupDialog();
                    } else {
                        String password = passwordEditText.getText().toString();
                        // group 3 uses a 16-character username, the others 18
                        boolean usernameValid = false;
                        if (username != null) {
                            // Example: in group 3 a 16-character username is valid and an
                            // 18-character one is not; in any other group only 18 characters pass.
                            int usernameLength = AppSettings.getEmployeeGroup(viewModel.context) == 3 ? 16 : 18;
                            usernameValid = username.length() == usernameLength;
                        }
                        if (!usernameValid) {
                            viewModel.formState.setValue(new ValidationResult(Integer.valueOf(R.string.invalid_username), null));
                        } else {
                            // The password needs at least 6 characters after trimming. It is
                            // checked only once the username is valid, so each edit reports at
                            // most one field error.
                            boolean passwordValid = password != null && password.trim().length() > 5;
                            viewModel.formState.setValue(passwordValid
                                    ? new ValidationResult(true)
                                    : new ValidationResult(null, Integer.valueOf(R.string.invalid_password)));
                        }
                    }
                }
            };

            usernameEditText.addTextChangedListener(afterTextChangedListener);
            passwordEditText.addTextChangedListener(afterTextChangedListener);
            // The keyboard's send action starts the same login as the button. Returning false
            // leaves the event unconsumed, so the editor's default handling still runs.
            passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean result = false;
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        loadingProgressBar.setVisibility(View.VISIBLE);
                        viewModel.login(usernameEditText.getText().toString(),
                                passwordEditText.getText().toString());

                        result = false;
                    }
                    return result;
                }
            });

            // Shows the spinner and sends the current field texts; the loginResult observer hides
            // the spinner again.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    viewModel.login(usernameEditText.getText().toString(),
                            passwordEditText.getText().toString());
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void onTextEmployeeGroupClicked(View view){
        showEmployeeGroupDialog();
    }

    /**
     * Opens the server's forgot-password page. The intent is started only if some installed app
     * can handle it; otherwise the tap does nothing.
     */
    public void onTextLupaClicked(View view){
        String url = AppSettings.getServerUrl(context) +
                getString(R.string.server_forgotpass);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));

        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    public void showEmployeeGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(getString(R.string.app_title));
        builder.setMessage(getString(R.string.employeegroup_change_confirmation));
        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Toggles 1 to 3, and any other value to 1, then saves it and resets the username
                // field.
                int groupType = AppSettings.getEmployeeGroup(context);
                // toggle between group 1 and group 3
                if (groupType == 1) {
                    groupType = 3;
                } else {
                    groupType = 1;
                }
                AppSettings.setEmployeeGroup(context, groupType);
                // Clearing the username fires the text watcher, which marks the username invalid
                // and disables the button until a username of the new group's length is typed.
                updateUsernameHint(groupType);
            }
        });
        // No only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.no), null);
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Empties the field so text typed for the old group is not kept, and sets the hint to
     * prompt_nik for group 3 and prompt_nip otherwise.
     */
    public final void updateUsernameHint(int groupType) {
        EditText edtUsername = this.findViewById(R.id.username);
        edtUsername.setText("");
        edtUsername.setHint(groupType == 3 ? R.string.prompt_nik : R.string.prompt_nip);
    }

}
