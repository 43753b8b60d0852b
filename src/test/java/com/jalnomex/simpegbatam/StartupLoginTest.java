/*
 * Tests start-up through MainActivity. MainActivity asks for permissions and starts the splash
 * screen for a result. Depending on that result it opens login, shows the home fragment, retries
 * or closes. The helpers share one static field, started, holding the intent of the screen last
 * launched, so startNext must come before finishChild for the same child. Some tests depend on
 * PosTestSupport for a local server and stored login state.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.jalnomex.simpegbatam.ui.login.LoginActivity;

import app.server.NotificationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Start-up through the splash screen, auto-login, login, permissions, FCM token. */
@RunWith(RobolectricTestRunner.class)
public class StartupLoginTest {

    /**
     * Firebase is set up before creation; the returned MainActivity is already created, started
     * and resumed with the given launch intent.
     */
    static ActivityController<MainActivity> launch(Intent intent) {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalnomex.simpegbatam.firebaseinitprovider");
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /**
     * Holds the intent from the last startNext; finishChild answers this intent, so two startNext
     * calls before a finishChild would answer the wrong request.
     */
    static Intent started;

    /** The next screen MainActivity started for a result; the permission prompts are passed over. */
    static Intent nextScreen(ActivityController<MainActivity> main) {
        ShadowActivity.IntentForResult next;
        // Queued entries with no component are the prompts; the loop stops at the first entry
        // naming an activity, or when the queue is empty.
        do {
            next = shadowOf(main.get()).getNextStartedActivityForResult();
        } while (next != null && next.intent.getComponent() == null);
        // Null means nothing more was started, which tests assert to show MainActivity stayed
        // where it was.
        return next == null ? null : next.intent;
    }

    static ActivityController<? extends Activity> startNext(ActivityController<MainActivity> main, Class<?> expected) throws Exception {
        started = nextScreen(main);
        // If MainActivity opened another screen this fails with both class names; a null started
        // would throw a NullPointerException here instead.
        assertEquals(expected.getName(), started.getComponent().getClassName());
        // MainActivity is stopped while the child runs, so the result arrives in the same
        // lifecycle state as on a device.
        main.pause().stop();
        return Robolectric.buildActivity(expected.asSubclass(Activity.class), started).setup();
    }

    static void finishChild(ActivityController<MainActivity> main, ActivityController<? extends Activity> child) throws Exception {
        // The child may finish only after a server reply or a delay, hence the wait.
        waitFor(() -> child.get().isFinishing());
        ShadowActivity shadow = shadowOf(child.get());
        shadowOf(main.get()).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        main.restart().start().resume();
        // Idling after resume runs what MainActivity posted while handling the result, such as a
        // toast or fragment change, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, clock included (Volley replies and delayed finishes), until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // This allows up to 200 rounds of 50 ms of looper clock, ten seconds in all, each also
        // sleeping 20 ms of real time so other threads can post back.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // The condition is checked once more, so one that becomes true during the last round still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * The text is set directly on the fields by id; the caller then checks the login button's
     * state.
     */
    static void type(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void firstStartGoesFromSplashToLoginAndStoresTheServersToken() throws Exception {
        // Starts the local server that this test's splash check and login go to.
        PosTestSupport.startServer();
        ActivityController<MainActivity> main = launch(new Intent());
        // the four permissions are asked for at start
        assertEquals(4, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions.length);

        ActivityController<? extends Activity> splash = startNext(main, SplashscreenActivity.class);
        finishChild(main, splash);
        // With no stored key the splash answers status -1, after which MainActivity opens login.
        assertEquals(-1, shadowOf(splash.get()).getResultIntent().getIntExtra("status", 0));

        ActivityController<? extends Activity> login = startNext(main, LoginActivity.class);
        type(login.get(), PosTestSupport.NIP, PosTestSupport.PASSWORD);
        // Checks that the form accepted the typed values before the click.
        assertTrue(login.get().findViewById(R.id.login).isEnabled());
        login.get().findViewById(R.id.login).performClick();
        finishChild(main, login);

        SharedPreferences prefs = PosTestSupport.prefs();
        assertEquals("Budi Santoso", prefs.getString("userdisplayname", ""));
        // A 32-character key shows the login stored the server's key rather than the empty
        // default.
        assertEquals(32, prefs.getString("authkey", "").length());
        assertEquals("Selamat datang\nBudi Santoso", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().homeFragment.isVisible());
        // the reply's settings
        assertEquals(3, prefs.getInt("appinfo.id", 0));
        assertTrue(prefs.getString("fakegpsapps", "").startsWith("com.lexa.fakegps,"));
        assertEquals(1, prefs.getInt("posisi.enable", 0));
        // the token task fails offline and nothing is stored
        assertEquals("", prefs.getString("fbaseToken", ""));
    }

    @Test
    public void storedKeyIsCheckedWithTheServerAndWelcomedBack() throws Exception {
        // A stored key makes the splash check it with the server instead of sending the user to
        // login.
        PosTestSupport.storeLogin();
        PosTestSupport.prefs().edit().putString("userdisplayname", "Budi Santoso").commit();
        ActivityController<MainActivity> main = launch(new Intent());
        ActivityController<? extends Activity> splash = startNext(main, SplashscreenActivity.class);
        finishChild(main, splash);
        assertEquals(Activity.RESULT_OK, shadowOf(splash.get()).getResultCode());
        assertEquals("Selamat datang kembali, Budi Santoso", ShadowToast.getTextOfLatestToast());
        assertTrue(main.get().homeFragment.isVisible());
        // After a welcome back nothing else is started, so login is skipped.
        assertNull(nextScreen(main));
    }

    @Test
    public void refusedKeyLeadsToLogin() throws Exception {
        PosTestSupport.startServer();
        // The stored key is one the server refuses, so the splash reports an authentication
        // failure with the server's caption and message.
        PosTestSupport.prefs().edit().putString("authkey", "expired").commit();
        ActivityController<MainActivity> main = launch(new Intent());
        ActivityController<? extends Activity> splash = startNext(main, SplashscreenActivity.class);
        finishChild(main, splash);
        Intent result = shadowOf(splash.get()).getResultIntent();
        assertEquals(2, result.getIntExtra("status", 0));
        assertEquals("Autentikasi gagal", result.getStringExtra("error_caption"));
        assertEquals("Unknown or expired token", result.getStringExtra("error_message"));
        // MainActivity then opens login, which startNext asserts.
        startNext(main, LoginActivity.class);
    }

    @Test
    public void threeNetworkFailuresCloseTheApp() throws Exception {
        ActivityController<MainActivity> main = launch(new Intent());
        for (int i = 1; i <= 3; i++) {
            Intent splash = nextScreen(main);
            main.pause().stop();
            // Each splash result is faked as a cancel with status 3, so the splash activity is
            // never built and no real network failure is needed.
            shadowOf(main.get()).receiveResult(splash, Activity.RESULT_CANCELED, new Intent()
                    .putExtra("status", 3).putExtra("error_caption", "Gagal").putExtra("error_message", "offline " + i));
            // Only the third failure finishes MainActivity; the first two are followed by another
            // splash start.
            assertEquals(i == 3, main.get().isFinishing());
            if (i < 3)
                main.restart().start().resume();
        }
        // The latest toast is still the second failure's, so the third closes the app without a
        // new toast.
        assertEquals("Gagal: offline 2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkDialogChecksAgainOnYes() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored before Yes is tapped.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the splash shows its connection dialog and stays open.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> main = launch(new Intent());
        ActivityController<? extends Activity> splash = startNext(main, SplashscreenActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Masalah koneksi", shadowOf(dialog).getTitle().toString());
        assertFalse(splash.get().isFinishing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // Yes checks the connection again, now present, so the splash carries on and finishes with
        // status -1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        finishChild(main, splash);
        assertEquals(-1, shadowOf(splash.get()).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void notificationTapOpensTheMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Showing a notification through the helper yields the pending intent a tap would fire;
        // its saved intent becomes MainActivity's launch intent.
        NotificationHelper.getInstance(app).show("Rapat", "Jam 9");
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        ActivityController<MainActivity> main = launch(shadowOf(shown.contentIntent).getSavedIntent());
        // The alert screen is the first screen started, ahead of the splash.
        Intent alert = nextScreen(main);
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Rapat", alert.getStringExtra("msg_title"));
        assertEquals("Jam 9", alert.getStringExtra("msg_body"));
        // the splash screen waits until the alert is closed
        assertNull(nextScreen(main));
    }
}
