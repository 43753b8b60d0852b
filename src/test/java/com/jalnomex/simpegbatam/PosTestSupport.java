package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/** The host's part for the position, settings and inbox tests: stand-in server, login, MainActivity. */
final class PosTestSupport {
    static final String NIP = "198501012010011001", PASSWORD = "rahasia123";

    static void startServer() throws IOException {
        try {
            stubs.server.StaffServer.start(18080, Paths.get("stubs/server/data"));
        } catch (BindException alreadyServing) {
            // another test of this run (or of this machine) serves the port already
        }
    }

    /** Logs in with the stand-in server and stores its key where the app keeps it. */
    static void storeLogin() throws IOException {
        startServer();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("username=" + NIP + "&password=" + URLEncoder.encode(PASSWORD, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        String token;
        try (InputStream in = c.getInputStream()) {
            token = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        prefs().edit().putString("authkey", token).commit();
    }

    static android.content.SharedPreferences prefs() {
        Context ctx = RuntimeEnvironment.getApplication();
        return ctx.getSharedPreferences(ctx.getString(R.string.pref_name), 0);
    }

    /** Launches MainActivity as Android does and hands back the splash screen's "logged in" result. */
    static ActivityController<MainActivity> openMain() throws IOException {
        storeLogin();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalnomex.simpegbatam.firebaseinitprovider");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity.IntentForResult splash = shadowOf(main.get()).getNextStartedActivityForResult();
        main.pause().stop();
        shadowOf(main.get()).receiveResult(splash.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1));
        main.restart().start().resume();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}
