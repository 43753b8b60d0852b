/*
 * Checks three ways the app ends a session: back exit and drawer exit from MainActivity, and
 * LoginActivity started with the logout extras. exitStatus blocks System.exit with a security
 * manager so a test can read the exit status. checkKey asks the local test server whether a key
 * still works.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Permission;

import app.server.AuthHelper;

/** The exit dialog (drawer exit wipes the key, back does not), server logout, LoginActivity's logout path. */
@RunWith(RobolectricTestRunner.class)
public class ExitLogoutTest {

    /**
     * A SecurityException subclass that carries the exit status, so the throw from checkExit can
     * be told apart from any other exception.
     */
    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    interface Action {
        void run() throws Exception;
    }

    /** Runs the action with System.exit stopped; returns the status it was called with. */
    static int exitStatus(Action action) throws Exception {
        // checkPermission is left empty, so every other permission check passes while this manager
        // is installed and only exits are stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // The exit may arrive wrapped in another runtime exception, so the whole cause chain
            // is searched, and anything without ExitCalled in it is rethrown.
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof ExitCalled)
                    return ((ExitCalled) t).status;
            throw e;
        } finally {
            // The manager is removed in every case so that it does not affect later tests.
            System.setSecurityManager(null);
        }
        // Reached only when the action returned without calling exit.
        throw new AssertionError("System.exit was not called");
    }

    private static int answerExitDialog(MainActivity main, int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return exitStatus(() -> {
            dialog.getButton(button).performClick();
            // The condition never holds, so this keeps waiting, and any exit made by work started
            // from the click still happens inside exitStatus.
            StartupLoginTest.waitFor(() -> false);
        });
    }

    private static String key() {
        return PosTestSupport.prefs().getString("authkey", "");
    }

    @Test
    public void backExitKeepsTheKeyAndDrawerExitWipesIt() throws Exception {
        MainActivity main = PosTestSupport.openMain().get();
        String stored = key();
        main.onBackPressed();
        assertEquals(0, answerExitDialog(main, AlertDialog.BUTTON_POSITIVE));
        assertEquals(stored, key());

        main = PosTestSupport.openMain().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_exit, 0);
        PosTestSupport.idle();
        assertEquals("Keluar dan hapus data login dari perangkat ini?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, answerExitDialog(main, AlertDialog.BUTTON_POSITIVE));
        assertEquals("", key());
    }

    @Test
    public void withoutAutoLoginExitLogsOutAtTheServer() throws Exception {
        // With auto-login turned off, even the back exit is expected to clear the key and log out
        // at the server.
        PosTestSupport.prefs().edit().putInt("setting.autologin", 0).commit();
        MainActivity main = PosTestSupport.openMain().get();
        String stored = key();
        main.onBackPressed();
        PosTestSupport.idle();
        assertEquals(0, answerExitDialog(main, AlertDialog.BUTTON_POSITIVE));
        assertEquals("", key());
        assertTrue(checkKey(stored).contains("Unknown or expired token"));
    }

    @Test
    public void loginActivityLogoutPath() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent logout = new Intent(app, LoginActivity.class).putExtra("actionId", 2).putExtra("actionFlag", 1);
        // no stored key: the app just ends
        assertEquals(0, exitStatus(() -> Robolectric.buildActivity(LoginActivity.class, logout).setup()));

        PosTestSupport.storeLogin();
        String stored = key();
        // With a stored key, the logout path clears it, and afterwards the server rejects the old
        // key.
        assertEquals(0, exitStatus(() -> {
            Robolectric.buildActivity(LoginActivity.class, logout).setup();
            StartupLoginTest.waitFor(() -> false);
        }));
        assertEquals("", key());
        assertTrue(checkKey(stored).contains("Unknown or expired token"));
    }

    /** The server's answer to an auto-login check of the key. */
    private static String checkKey(String key) throws Exception {
        // getInputStream throws on an error status, so the refusal text can only be read here if
        // the server sends it with a non-error status.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/login").openConnection();
        // Builds the Authorization header with the same encoding the app uses.
        c.setRequestProperty("Authorization", "Basic " + AuthHelper.encodeAuth(RuntimeEnvironment.getApplication(), key));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
