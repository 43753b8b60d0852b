/*
 * Drives LoginActivity under Robolectric and checks its login rules: the username length set by
 * the current employee group, the trimmed password minimum, the "0000" group switch, how a server
 * error, a reply without a token and a missing network each end a login, and the forgot-password
 * link. Each test builds a fresh activity with login(), types through StartupLoginTest helpers and
 * reads results from views, toasts, AppSettings and PosTestSupport.prefs(). The server-error test
 * needs the local server on port 18080. The token-less test instead swaps Volley's request queue
 * for one that answers in memory.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import app.server.AppSettings;

/** The login rules (validation lengths, group dialog, server and network errors) and the forgot-password link. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    /**
     * Sixteen characters long. Under the default group the username check rejects it, and after
     * group 3 is set the check accepts it.
     */
    private static final String NIK = "2171010101900001";

    /**
     * setup() runs create, start and resume, so the views and their text watchers are live as soon
     * as this returns.
     */
    private Activity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The login button's enabled state is how every rule check below reads the result of
     * validation.
     */
    private static boolean enabled(Activity login) {
        return login.findViewById(R.id.login).isEnabled();
    }

    @Test
    public void usernameLengthFollowsTheGroupAndPasswordNeedsSixCharactersAfterTrim() {
        // In the default group: the 16-character NIK fails with an error. "  abc12 " trims to five
        // characters and fails. " abc123" trims to six and enables the button.
        Activity login = login();
        StartupLoginTest.type(login, NIK, "rahasia123");
        assertFalse(enabled(login));
        assertEquals("NIP/NIK tidak valid", ((EditText) login.findViewById(R.id.username)).getError().toString());
        StartupLoginTest.type(login, PosTestSupport.NIP, "  abc12 ");
        assertFalse(enabled(login));
        assertEquals("Kata sandi harus lebih dari 5 karakter", ((EditText) login.findViewById(R.id.password)).getError().toString());
        StartupLoginTest.type(login, PosTestSupport.NIP, " abc123");
        assertTrue(enabled(login));

        // Writing group 3 straight into the settings, without the dialog, is enough for the next
        // check to want the 16-character form, so the 18-digit NIP now fails.
        AppSettings.setEmployeeGroup(login, 3);
        StartupLoginTest.type(login, PosTestSupport.NIP, "rahasia123");
        assertFalse(enabled(login));
        StartupLoginTest.type(login, NIK, "rahasia123");
        assertTrue(enabled(login));
    }

    @Test
    public void typing0000TogglesTheEmployeeGroupAndHint() {
        Activity login = login();
        EditText username = login.findViewById(R.id.username);
        assertEquals("NIP (18 digit)", username.getHint().toString());
        // Two passes: the first "0000" moves from the default group to 3, and the second moves
        // back to 1. The expected hint follows the group just set.
        for (int group : new int[]{3, 1}) {
            username.setText("0000");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Ganti kelompok pegawai (PNS / Non-PNS)?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The dialog's click handler may post work, so the main looper is drained before the
            // group, text and hint are read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(group, AppSettings.getEmployeeGroup(login));
            assertEquals("", username.getText().toString());
            assertEquals(group == 3 ? "NIK (16 digit)" : "NIP (18 digit)", username.getHint().toString());
        }
    }

    @Test
    public void serverErrorTextIsShownAndNothingIsStored() throws Exception {
        // startServer swallows BindException, so a server already listening on the port is reused.
        PosTestSupport.startServer();
        Activity login = login();
        // Dewi's NIP carries month 21, which picks location mode 2 before the request
        StartupLoginTest.type(login, "199003152021212002", "salah-sandi");
        login.findViewById(R.id.login).performClick();
        // The toast is expected to carry the server's own error text, and the activity must stay
        // open with no key stored.
        StartupLoginTest.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", PosTestSupport.prefs().getString("authkey", ""));
        assertEquals(2, AppSettings.getLocationMode(login));
    }

    /** The server's network, answering a login with a reply that lacks the token. */
    @Implements(className = "com.android.volley.toolbox.Volley")
    public static class TokenlessServer {
        /**
         * Replaces Volley.newRequestQueue for tests that list this shadow, so the activity's own
         * call gets this queue.
         */
        @Implementation
        protected static RequestQueue newRequestQueue(Context context) {
            // The network lambda ignores the request and returns the same body every time: an
            // empty "error", a username and a name, but no "token" key. NoCache keeps nothing
            // between calls.
            RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse(
                    ("{\"error\":\"\",\"username\":\"" + PosTestSupport.NIP + "\",\"fullname\":\"Budi Santoso\"}").getBytes(StandardCharsets.UTF_8)));
            // Without start() no dispatcher would take the request and the login would never get a
            // reply.
            queue.start();
            return queue;
        }
    }

    /**
     * Volley's toolbox must be instrumented, or Robolectric cannot apply the shadow to that
     * library class.
     */
    @Test
    @Config(instrumentedPackages = "com.android.volley.toolbox", shadows = TokenlessServer.class)
    public void aReplyWithoutTheTokenEndsTheWait() throws Exception {
        Activity login = login();
        StartupLoginTest.type(login, PosTestSupport.NIP, PosTestSupport.PASSWORD);
        login.findViewById(R.id.login).performClick();
        // A reply without a token must end the wait fully: a generic failure toast, the spinner
        // gone, the fields enabled again and no authkey stored.
        StartupLoginTest.waitFor(() -> "Login gagal".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertTrue(login.findViewById(R.id.username).isEnabled());
        assertEquals("", PosTestSupport.prefs().getString("authkey", ""));
    }

    @Test
    public void withoutNetworkNoRequestIsSent() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the activity is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity login = login();
        StartupLoginTest.type(login, PosTestSupport.NIP, PosTestSupport.PASSWORD);
        login.findViewById(R.id.login).performClick();
        // There is no waitFor here: the toast must already be shown when the click returns, so the
        // check runs before any request. The location mode is expected to stay 0.
        assertEquals("Jaringan bermasalah, silakan coba lagi", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppSettings.getLocationMode(login));
    }

    @Test
    public void forgotPasswordOpensTheServersPageInABrowser() {
        Activity login = login();
        Uri page = Uri.parse("http://127.0.0.1:18080/page/forgotpass");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Browser";
        // Registers a handler for exactly this VIEW intent, so the package manager can resolve a
        // browser for it. The package and class names are arbitrary.
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page), browser);
        login.findViewById(R.id.textLupa).performClick();
        // The click should start the VIEW intent directly with the server's page as its data.
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getData());
    }
}
