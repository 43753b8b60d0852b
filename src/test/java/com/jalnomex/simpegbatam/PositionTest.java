package com.jalnomex.simpegbatam;

import static com.jalnomex.simpegbatam.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.location.PositionFragment;

/** The position screen from the drawer, a GPS fix, check in and an event check against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    // 0.0002 degrees (about 22 m) north of "Kantor Walikota Batam" in stubs/server/data/locations.tsv
    static final double LAT = 1.1303, LON = 104.0529;
    static long fixes;

    static Location fix(double lat, double lon, long ageMillis) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis() - ageMillis);
        l.setElapsedRealtimeNanos(++fixes * 10_000_000_000L); // updates closer than 1 s are dropped
        return l;
    }

    /** Location permission granted, GPS on and the network provider off. */
    static ShadowLocationManager gpsOnly(Application app) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return locations;
    }

    @Test
    public void checkInAndEventCheckShowWhatTheServerRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = gpsOnly(app);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LAT, LON, 1000));

        MainActivity main = openMain().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_posisi, 0);
        idle();
        PositionFragment posisi = main.posisiFragment;
        assertTrue(posisi.isVisible());
        // the key the Maps SDK looks up when the MapView is created
        assertEquals(app.getString(R.string.google_maps_key), app.getPackageManager()
                .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("com.google.android.geo.API_KEY"));

        // usage warning: OK counts one showing
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.posisi_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, prefs().getInt("position-warning-count", 0));

        // the last known fix is shown at once; the buttons wait for a live fix and the locations list
        assertEquals("1.13030;104.05290", posisi.positionText.getText().toString());
        assertFalse(posisi.sendInButton.isEnabled());
        waitFor("locations", () -> posisi.locations.size() == 4);
        assertEquals(2, posisi.locationTypes.size());
        locations.simulateLocation(fix(LAT, LON, 0));
        idle();
        assertTrue(posisi.sendInButton.isEnabled());
        assertTrue(posisi.eventButton.isEnabled());
        assertEquals(View.GONE, posisi.progressBar.getVisibility());
        assertTrue(posisi.distanceText.getText().toString(), posisi.distanceText.getText().toString().matches("22\\.\\d\\dm"));

        // check in (masuk): type, time and event are what the server computed
        posisi.sendInButton.performClick();
        assertFalse(posisi.sendInButton.isEnabled());
        waitFor("check-in reply", () -> app.getString(R.string.posisi_masuk).equals(posisi.typeText.getText().toString()));
        assertEquals("Kantor Walikota Batam", posisi.eventText.getText().toString());
        String time = posisi.dateText.getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(time, prefs().getString("posisi.checktime", ""));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Masuk recorded at " + time));
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(posisi.sendInButton.isEnabled());

        // two event types: the picker sends the chosen row's type id
        posisi.eventButton.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.eventList);
        assertEquals("Rapat Gedung DPRD Batam", ((model.LocationType) list.getItemAtPosition(1)).getName());
        assertEquals(2L, list.getItemIdAtPosition(1));
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertFalse(picker.isShowing());
        waitFor("event reply", () -> "Rapat Gedung DPRD Batam".equals(posisi.eventText.getText().toString()));
        assertEquals(0, prefs().getInt("posisi.checktype", -1));
    }

    /** The rules a check rests on: a rejected fix, the 5-minute limit on the fix time, a missing key. */
    @Test
    public void rejectedOrStaleFixesAndAMissingKeySendNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager locations = gpsOnly(app);
        prefs().edit().putInt("position-warning-count", 100).commit();

        MainActivity main = openMain().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_posisi, 0);
        idle();
        PositionFragment posisi = main.posisiFragment;
        assertNull("no warning once it was dismissed for good", ShadowAlertDialog.getLatestAlertDialog());
        waitFor("locations", () -> posisi.locations.size() == 4);

        // a live fix enables the buttons; a later fix older than 5 minutes is rejected and a check then reports loc_fail
        locations.simulateLocation(fix(LAT, LON, 0));
        idle();
        assertTrue(posisi.sendInButton.isEnabled());
        locations.simulateLocation(fix(LAT, LON, 300001));
        idle();
        assertEquals(app.getString(R.string.loc_too_old), posisi.distanceText.getText().toString());
        posisi.sendInButton.performClick();
        assertEquals(app.getString(R.string.loc_fail), posisi.distanceText.getText().toString());

        // a good fix whose time has passed the 5 minutes by the press sends nothing
        locations.simulateLocation(fix(LAT, LON, 299000));
        idle();
        Thread.sleep(1100);
        posisi.sendOutButton.performClick();
        assertTrue(posisi.distanceText.getText().toString().endsWith("m"));
        assertNull(posisi.viewModel.callback);

        // without a stored key the check ends at once in state -1 with the default texts
        locations.simulateLocation(fix(LAT, LON, 0));
        idle();
        prefs().edit().putString("authkey", "").commit();
        posisi.sendInButton.performClick();
        assertEquals(-1, posisi.viewModel.callback.state);
        assertEquals(app.getString(R.string.send_data_error) + ": " + app.getString(R.string.authkey_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(-1), posisi.viewModel.getResultValue().getValue());
        assertTrue("a finished request enables the buttons", posisi.sendInButton.isEnabled());
        assertEquals(-1, prefs().getInt("posisi.checktype", -1));
    }

    /** isGoodLocation: the 5-minute edge, and the mock checks (provider flag, or setting plus a mocking app). */
    @Test
    public void goodLocationRules() {
        Application app = RuntimeEnvironment.getApplication();
        GPSTrack track = new GPSTrack(app);
        assertFalse(track.isGoodLocation());

        track.onLocationChanged(fix(LAT, LON, 299000));
        assertTrue(track.isGoodLocation());
        assertFalse(track.tooOld);
        track.onLocationChanged(fix(LAT, LON, 300001));
        assertFalse(track.isGoodLocation());
        assertTrue(track.tooOld);

        Location mock = fix(LAT, LON, 0);
        mock.setMock(true);
        track.onLocationChanged(mock);
        assertFalse(track.isGoodLocation());
        assertFalse(track.tooOld);

        // the mock-location setting alone lets a fix through; with an app that may mock, it is refused
        android.provider.Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");
        track.onLocationChanged(fix(LAT, LON, 0));
        assertTrue(track.isGoodLocation());
        android.content.pm.PackageInfo faker = new android.content.pm.PackageInfo();
        faker.packageName = "com.lexa.fakegps";
        faker.applicationInfo = new android.content.pm.ApplicationInfo();
        faker.applicationInfo.packageName = faker.packageName;
        faker.requestedPermissions = new String[] {"android.permission.ACCESS_MOCK_LOCATION"};
        shadowOf(app.getPackageManager()).installPackage(faker);
        assertFalse(track.isGoodLocation());
        assertFalse(track.tooOld);
    }
}
