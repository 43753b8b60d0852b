/*
 * Runs the login request and publishes its outcome as a LoginUiState on loginResult. login checks
 * connectivity, sets the location mode from the username, then posts the credentials to the
 * server's login URL through a new Volley queue. The response listener reads the JSON error field
 * and builds a LoggedInUser from the reply. It then copies several server-sent settings into
 * AppSettings and publishes a user view. Each failure path instead publishes either a string
 * resource id or the server's own error text.
 */
package app.login;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import android.content.Context;
import android.util.Log;


import com.jalnomex.simpegbatam.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.server.AppSettings;
import app.server.AuthHelper;
import app.server.NetworkUtil;

import data.LoginRepository;
import data.LoginResult;

import model.LoggedInUser;

public class LoginViewModel extends ViewModel
{

    public MutableLiveData<ValidationResult> formState = new MutableLiveData<>();
    /**
     * Written only with setValue, which needs the main thread; the no-network case sets it during
     * login itself, and the rest come from Volley callbacks, which Volley delivers on the main
     * thread.
     */
    public MutableLiveData<LoginUiState> loginResult = new MutableLiveData<>();
    public LoginRepository loginRepository;
    /**
     * Must be assigned before login is called, because the constructor leaves it null and login
     * uses it for the network check, settings, URL resource and request queue.
     */
    public Context context;
    public String fbaseToken;
    public LoginViewModel(LoginRepository loginRepository)
    {
        this.loginRepository = loginRepository;
    }

    /**
     * Returns at once; apart from the no-network case, the outcome arrives later through
     * loginResult when the request completes.
     */
    public void login(String username, String password)
    {
        if (!NetworkUtil.isNetworkAvailable(context))
        {
            loginResult.setValue(new LoginUiState(R.string.request_bad_network));
            return;
        }

        // month part of an 18-digit NIP
        int bulanNIP=0;
        try
        {
            // For an 18-character username whose characters at indices 12 and 13 are "21",
            // bulanNIP becomes 21. Any other length, or non-digits there, leaves it 0.
            if (username.length()==18)
                bulanNIP=Integer.parseInt(username.substring(12,14));
        }
        catch (NumberFormatException ex){}
        Log.d("LoginViewModel", "bulanNIP=" + bulanNIP);
        // mode 3 is left unchanged
        if (AppSettings.getLocationMode(context)!= 3)
            AppSettings.setLocationMode(context,(bulanNIP>=20?2:1));

        // The login path is a string resource appended to the server URL stored in AppSettings.
        String url = AppSettings.getServerUrl(context) + context.getString(R.string.server_login);
        Log.d("LoginViewModel","url="+url);
        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener()
                {
                    @Override
                    public void onResponse(Object o)
                    {
                        // Volley hands the body over as a String; the raw listener type only sees
                        // it as Object.
                        String response = (String) o;
                        Log.d("postRequest", "response length=" + response.length());
                        String error = null;
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                            // getString throws when the key is absent. So a reply that is not
                            // JSON, or has no error key, leaves error null and ends in
                            // login_failed below.
                            error = jsonResponse.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonResponse != null && error != null)
                        {
                            // An empty error string means success, and any non-empty text is shown
                            // to the user as sent.
                            if (error.length() > 0)
                                loginResult.setValue(new LoginUiState(error));
                            else
                            {
                                // baru taruh token disini
                                LoginResult result;
                                // If username, fullname or token is missing, the result is an
                                // Error, and login_failed is published.
                                try
                                {
                                    LoggedInUser user = new LoggedInUser(jsonResponse.getString("username"),
                                            jsonResponse.getString("fullname"), jsonResponse.getString("token"));
                                    result = new LoginResult.Success<>(user);
                                }
                                catch (Exception e)
                                {
                                    Log.d("LoginDataSource", "login - error: " + e.getMessage());
                                    result = new LoginResult.Error(new IOException("Galat lapor masuk", e));
                                }
                                // loggedInUser is non-null exactly when isSuccess is true, which
                                // is what allows its fields to be read when publishing below.
                                boolean isSuccess = (result instanceof LoginResult.Success);
                                LoggedInUser loggedInUser = null;
                                if (isSuccess)
                                    loggedInUser = ((LoginResult.Success<LoggedInUser>) result).data;
                                if (isSuccess)
                                {
                                    String fakeGPSList=null;
                                    try {
                                        // Each optional setting has its own try block, so a
                                        // missing key skips only that setting and the login still
                                        // succeeds.
                                        fakeGPSList = jsonResponse.getString("fakegpslist");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (fakeGPSList != null)
                                        AppSettings.setFakeGpsList(context,fakeGPSList);

                                    String bad_id_list=null;
                                    try {
                                        bad_id_list = jsonResponse.getString("badidlist");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (bad_id_list != null)
                                        AppSettings.setBadIdList(context,bad_id_list);

                                    try {
                                        // The dotted names are looked up as single top-level keys.
                                        // If either id or text is missing, setInfo is not called.
                                        int info_id = jsonResponse.getInt("info.id");
                                        String info_text = jsonResponse.getString("info.text");
                                        AppSettings.setInfo(context,info_id,info_text);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // When the key is missing, the previously stored position
                                        // setting is left as it was.
                                        int posisi_enable = jsonResponse.getInt("posisi.enable");
                                        AppSettings.setPositionEnabled(context,posisi_enable);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Success publishes a user view built from the full name and
                                    // token.
                                    loginResult.setValue(new LoginUiState(new LoggedInUserView(loggedInUser.fullName,loggedInUser.token)));
                                }
                                else
                                    loginResult.setValue(new LoginUiState(R.string.login_failed));
                            }
                        }
                        else
                            loginResult.setValue(new LoginUiState(R.string.login_failed));
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        error.printStackTrace();
                        NetworkResponse networkResponse = error.networkResponse;
                        String body = "";
                        // The body is decoded only for ServerError errors. Every failure type publishes
                        // request_bad_network.
                        if (error instanceof ServerError)
                        {
                            if (networkResponse != null)
                            {
                                try
                                {
                                    body = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                    Log.d("onErrorResponse", body);
                                    JSONObject jsonResponse = new JSONObject(body);
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        // Unlike LoginErrorListener, this path keeps the app running and reports a
                        // network problem even for server-side errors.
                        loginResult.setValue(new LoginUiState(R.string.request_bad_network));
                    }
                }
        )
        {

            @Override
            public Map<String, String> getHeaders()
            {
                HashMap<String, String> params = new HashMap<>();
                // The login request encodes a null token, whereas BasicAuthRequest passes the
                // stored one.
                params.put("Authorization", "Basic " + AuthHelper.encodeAuth(context,null));
                return params;
            }

            @Override
            public Map<String, String> getParams()
            {
                // The form fields are built when getParams() runs, so fbaseToken is whatever is set on the
                // model at that moment.
                Map<String, String> params = new HashMap<String, String>();
                // Volley sends these fields as a form-encoded POST body, because the request uses
                // getParams.
                params.put("username", username);
                params.put("password", password);
                params.put("fbaseToken", fbaseToken);
                Log.d("LoginViewModel", "fbaseToken = "+fbaseToken);
                return params;
            }
        };
        // Each login call creates a new request queue from the same context.
        Volley.newRequestQueue(context).add(postRequest);
    }
}
