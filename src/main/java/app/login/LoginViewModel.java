package app.login;

import a1.j_2;
import a1.n_2;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.widget.m_2;

import com.jalnomex.simpegbatam.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import p1.l_2;
import p1.p_2;
import p1.r_2;
import p1.t_2;

import q1.e_2;

import app.server.AppSettings;
import app.server.AuthHelper;
import app.server.NetworkUtil;

import data.LoginRepository;
import data.LoginResult;

import model.LoggedInUser;

/**
 * Sends the login POST and publishes every outcome through loginResult. context is dereferenced in
 * login, so it must be set before login is called.
 */
public class LoginViewModel extends n_2
{

    public j_2<ValidationResult> formState = new j_2<>();
    public j_2<LoginUiState> loginResult = new j_2<>();
    public LoginRepository loginRepository;
    public Context context;
    public String fbaseToken;
    public LoginViewModel(LoginRepository loginRepository)
    {
        this.loginRepository = loginRepository;
    }

    public void login(String username, String password)
    {
        // Without a network, request_bad_network is published and no request is queued.
        if (!NetworkUtil.isNetworkAvailable(context))
        {
            loginResult.i(new LoginUiState(R.string.request_bad_network));
            return;
        }

        // month part of an 18-digit NIP
        int bulanNIP=0;
        // Only an 18-digit username is parsed: if characters 12 and 13 are "21", the value is 21.
        // Non-digits or any other length leave 0.
        try
        {
            if (username.length()==18)
                bulanNIP=Integer.parseInt(username.substring(12,14));
        }
        catch (NumberFormatException ex){}
        Log.d("LoginViewModel", "bulanNIP=" + bulanNIP);
        // mode 3 is left unchanged
        if (AppSettings.getLocationMode(context)!= 3)
            AppSettings.setLocationMode(context,(bulanNIP>=20?2:1));

        // The server base and the login path are joined as they are, with no separator added.
        String url = AppSettings.getServerUrl(context) + context.getString(R.string.server_login);
        Log.d("LoginViewModel","url="+url);
        q1.j_2 postRequest = new q1.j_2(
                1, // POST
                url,
                new p_2.b_2()
                {
                    @Override
                    public void a(Object o)
                    {
                        String response = (String) o;
                        Log.d("postRequest", "response length=" + response.length());
                        String error = null;
                        JSONObject jsonResponse = null;
                        try {
                            jsonResponse = new JSONObject(response);
                            error = jsonResponse.getString("error");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A missing "error" key makes getString throw, which leaves error null and
                        // leads to login_failed.
                        if (jsonResponse != null && error != null)
                        {
                            // A non-empty server error is shown to the user as sent.
                            if (error.length() > 0)
                                loginResult.i(new LoginUiState(error));
                            else
                            {
                                // baru taruh token disini
                                LoginResult result;
                                // If username, fullname or token is missing, the result is an
                                // Error. In that case nothing is published to loginResult.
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
                                boolean isSuccess = (result instanceof LoginResult.Success);
                                LoggedInUser loggedInUser = null;
                                if (isSuccess)
                                    loggedInUser = ((LoginResult.Success<LoggedInUser>) result).data;
                                if (isSuccess)
                                {
                                    // Each optional field is read in its own try block, so a
                                    // missing one skips only its own setting and never blocks the
                                    // login.
                                    String fakeGPSList=null;
                                    try {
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
                                        // "info.id" and "info.text" are literal top-level keys
                                        // containing a dot, not nested objects. Both must parse or
                                        // setInfo is skipped.
                                        int info_id = jsonResponse.getInt("info.id");
                                        String info_text = jsonResponse.getString("info.text");
                                        AppSettings.setInfo(context,info_id,info_text);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // This is also a literal dotted key. If it is absent, the
                                        // position setting keeps its earlier value.
                                        int posisi_enable = jsonResponse.getInt("posisi.enable");
                                        AppSettings.setPositionEnabled(context,posisi_enable);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Success publishes a user view built from the username and
                                    // full name.
                                    loginResult.i(new LoginUiState(new m_2(loggedInUser.username,loggedInUser.fullName)));
                                }
                            }
                        }
                        else
                            loginResult.i(new LoginUiState(R.string.login_failed));
                    }
                },
                new p_2.a_2()
                {
                    @Override
                    public void a(t_2 error)
                    {
                        error.printStackTrace();
                        l_2 networkResponse = error.j;
                        String body = "";
                        // The body is decoded only for r_2 errors. Every failure type publishes
                        // request_bad_network.
                        if (error instanceof r_2)
                        {
                            if (networkResponse != null)
                            {
                                try
                                {
                                    body = new String(networkResponse.a, e_2.b(networkResponse.b, "utf-8"));
                                    Log.d("onErrorResponse", body);
                                    JSONObject jsonResponse = new JSONObject(body);
                                } catch (UnsupportedEncodingException ex) {
                                    ex.printStackTrace();
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                        loginResult.i(new LoginUiState(R.string.request_bad_network));
                    }
                }
        )
        {

            @Override
            public Map<String, String> j()
            {
                HashMap<String, String> params = new HashMap<>();
                // The login request uses credentials with a null token, because no user token
                // exists yet.
                params.put("Authorization", "Basic " + AuthHelper.getCredentials(context,null));
                return params;
            }

            @Override
            public Map<String, String> k()
            {
                // The form fields are built when k() runs, so fbaseToken is whatever is set on the
                // model at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                params.put("fbaseToken", fbaseToken);
                Log.d("LoginViewModel", "fbaseToken = "+fbaseToken);
                return params;
            }
        };
        // The request is only queued here. Results arrive later through the listeners above.
        q1.l_2.a(context).a(postRequest);
    }
}
