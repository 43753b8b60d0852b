/*
 * Exercises DataRequest through Recorder and feeds raw reply strings to LoginResponseListener and
 * PostResponseListener, then checks the resulting state, error and message. The location test
 * needs a stored login and a reachable server, and it ends by removing the active network.
 */
package com.jalnomex.simpegbatam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.server.DataRequest;
import app.server.LoginResponseListener;
import app.server.PostResponseListener;

/** DataRequest's states and default messages, the parsing of login and check-in replies, the location fetch's rules. */
@RunWith(RobolectricTestRunner.class)
public class DataRequestTest {

    /**
     * Recorder overrides only the state callback, so states lists exactly the states that reached
     * onStateChanged, in order.
     */
    static class Recorder extends DataRequest {
        final List<Integer> states = new ArrayList<>();

        Recorder() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onStateChanged(int state) {
            states.add(state);
        }
    }

    @Test
    public void failureStatesGetDefaultTextOnlyWhereEmpty() {
        // The expected texts line up with the states by index: -1 gets the missing-key text, 2 the
        // unknown-error text and 3 the network text, and each of them gets the same error title.
        String[] expected = {"Kunci login tidak ada, silakan login kembali", "Terjadi kesalahan yang tidak diketahui",
                "Jaringan bermasalah, silakan coba lagi"};
        int[] states = {-1, 2, 3};
        for (int i = 0; i < states.length; i++) {
            Recorder r = new Recorder();
            r.setState(states[i]);
            assertEquals("Gagal mengirim data", r.error);
            assertEquals(expected[i], r.message);
        }
        // An error and a message set beforehand are kept when state 2 arrives, because defaults
        // fill only empty fields.
        Recorder r = new Recorder();
        r.error = "Server";
        r.message = "Ditolak";
        r.setState(2);
        assertEquals("Server", r.error);
        assertEquals("Ditolak", r.message);
        // 0 is recorded silently, 1 gets no defaults
        r = new Recorder();
        r.setState(0);
        r.setState(1);
        assertEquals(List.of(1), r.states);
        assertEquals("", r.message);
        // a server error's body is only logged: state 3
        r.onRequestError(new ServerError(new NetworkResponse("{\"error\":\"x\"}".getBytes(StandardCharsets.UTF_8))));
        assertEquals(3, r.state);
    }

    @Test
    public void loginReplyParsing() {
        Recorder r = new Recorder();
        // A non-empty error field yields state 2 with the fixed title, and the message is the
        // server's error text rather than its message field.
        new LoginResponseListener(r).onResponse("{\"error\":\"Unknown or expired token\",\"message\":\"x\"}");
        assertEquals(2, r.state);
        assertEquals("Autentikasi gagal", r.error);
        assertEquals("Unknown or expired token", r.message);

        r = new Recorder();
        // An empty fullname is refused just like an error, and so is a reply that is not JSON.
        new LoginResponseListener(r).onResponse("{\"error\":\"\",\"username\":\"1\",\"fullname\":\"\"}");
        assertEquals(2, r.state);
        new LoginResponseListener(r).onResponse("<html>");
        assertEquals(2, r.state);

        // no fakegpslist: badidlist is skipped too; the others are saved
        new LoginResponseListener(r).onResponse("{\"error\":\"\",\"username\":\"1\",\"fullname\":\"A\",\"badidlist\":\"9\","
                + "\"info.id\":7,\"info.text\":\"Baru\",\"posisi.enable\":0}");
        // Keys prefixed "info." are stored under "appinfo.", and posisi.enable is stored as given.
        assertEquals(1, r.state);
        SharedPreferences prefs = PosTestSupport.prefs();
        assertFalse(prefs.contains("badidlist"));
        assertEquals(7, prefs.getInt("appinfo.id", 0));
        assertEquals("Baru", prefs.getString("appinfo.text", ""));
        assertEquals(0, prefs.getInt("posisi.enable", 1));
    }

    @Test
    public void checkinReplyParsing() {
        // a missing field saves nothing but still succeeds
        Recorder r = new Recorder();
        new PostResponseListener(r).onResponse("{\"error\":\"\",\"message\":\"ok\"}");
        assertEquals(1, r.state);
        assertEquals(null, r.checkin);
        new PostResponseListener(r).onResponse("{\"error\":\"Device refused\",\"message\":\"blocked\"}");
        assertEquals(2, r.state);
        assertEquals("blocked", r.message);
        new PostResponseListener(r).onResponse("{}");
        assertEquals(2, r.state);
    }

    @Test
    public void locationsAreFetchedFromTheServer() throws Exception {
        Recorder r = new Recorder();
        // Without a stored login the fetch is refused at once and the state becomes -1.
        assertFalse(r.fetchLocations());
        assertEquals(-1, r.state);

        PosTestSupport.storeLogin();
        assertTrue(r.fetchLocations());
        // a fetch in flight refuses another
        assertFalse(r.fetchLocations());
        StartupLoginTest.waitFor(() -> r.state == 1);
        // The reply fills locationTypes in order: the second entry has type id 2, and message
        // reports how many locations came back.
        assertEquals(2, r.locationTypes.get(1).getId());
        assertEquals("4 locations", r.message);

        // offline, the next fetch shows the network text, not the last reply's message
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the next fetch return false with state 3 and the
        // default network text.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(r.fetchLocations());
        assertEquals(3, r.state);
        assertEquals("Jaringan bermasalah, silakan coba lagi", r.message);
    }
}
