/*
 * Covers SettingActivity and MyBroadcastReceiver. The settings screen stores the auto-send flag,
 * the check-out time and the weekend switches, and queues broadcasts as alarms. The receiver keeps
 * its own copy of the settings and arms the next SEND_MYPOSITION alarm on SET_ALARM, on
 * BOOT_COMPLETED and when the alarm itself fires. The tests pull each queued broadcast's saved
 * intent from ShadowAlarmManager and pass it to a new receiver through receive(), as AlarmManager
 * would deliver it. startDevice runs before every test and resets both the stored settings and the
 * receiver's copy, since that copy is held in static state across tests.
 */
package com.jalnomex.simpegbatam;

import static com.jalnomex.simpegbatam.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.jalnomex.simpegbatam.ui.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.Locale;

/** The settings screen and the check-out reminder it arms, and the next alarm time. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAlarmTest {
    /**
     * One day in milliseconds: 86,400,000.
     */
    static final long DAY = 24 * 3600 * 1000L;
    Application app;
    ShadowAlarmManager alarms;

    /** The receiver's settings live on in the process: a device start gives it this test's stored ones. */
    @Before
    public void startDevice() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Known starting values: auto-send off, check-out at 00:00 and both weekend days off.
        prefs().edit().putInt("setting.autosend", 0).putString("setting.jampulang", "00:00")
                .putInt("setting.masuksabtu", 0).putInt("setting.masukminggu", 0).commit();
        // A boot makes the receiver reload the values just stored, replacing whatever an earlier
        // test left in its static state.
        receive("android.intent.action.BOOT_COMPLETED");
    }

    /** The pending alarm whose broadcast carries this action, as AlarmManager would deliver it. */
    Intent alarm(String action) {
        // Each scheduled alarm holds a PendingIntent. getSavedIntent gives the broadcast it wraps,
        // and the first one with a matching action is returned.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action.equals(i.getAction()))
                return i;
        }
        return null;
    }

    /**
     * Returns the trigger time, or -1 when no alarm with this action is scheduled, which the tests
     * use to assert that none exists.
     */
    long triggerOf(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a.triggerAtTime;
        return -1;
    }

    void receive(String action) {
        // The scheduled intent is preferred so its extras, such as UPDATE_SETTING's bundle, reach
        // the receiver. A bare intent stands in for broadcasts never queued, such as boot.
        new MyBroadcastReceiver().onReceive(app, alarm(action) != null ? alarm(action) : new Intent(action));
    }

    @Test
    public void autoSendAndCheckOutTimeArmTheReminder() throws Exception {
        MainActivity main = openMain().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // Request code 103 is the one MainActivity is expected to use for settings.
        assertEquals(103, next.requestCode);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next.intent).setup().get();
        // Row 3 stays hidden while auto-send is 0, as startDevice stored it.
        assertEquals(View.GONE, settings.findViewById(R.id.settingRow3).getVisibility());

        // Turning auto-send on should store 1, show row 3 and enable the receiver component in the
        // package manager.
        settings.autoPositionSwitch.performClick();
        assertEquals(1, prefs().getInt("setting.autosend", 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingRow3).getVisibility());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MyBroadcastReceiver.class)));

        settings.findViewById(R.id.btnPulang).performClick();
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the picker, and the positive button then fires the time-set callback
        // with 17:30.
        picker.updateTime(17, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17:30", settings.pulangText.getText().toString());
        assertEquals("17:30", prefs().getString("setting.jampulang", ""));
        settings.saturdaySwitch.performClick();
        settings.sundaySwitch.performClick();

        // the broadcasts the screen queued: UPDATE_SETTING carries the new values, SET_ALARM arms the reminder
        Bundle update = alarm("com.jalnomex.simpegbatam.UPDATE_SETTING").getBundleExtra("com.jalnomex.simpegbatam.UPDATE_SETTING");
        // The UPDATE_SETTING alarm carries the new values in a bundle stored under the action's
        // own name.
        assertEquals("17:30", update.getString("setting.jampulang"));
        receive("com.jalnomex.simpegbatam.UPDATE_SETTING");
        // UPDATE_SETTING alone arms nothing. Only the SET_ALARM that follows schedules
        // SEND_MYPOSITION.
        assertEquals(-1, triggerOf("com.jalnomex.simpegbatam.SEND_MYPOSITION"));
        receive("com.jalnomex.simpegbatam.SET_ALARM");
        assertAlarmAt(17, 30);

        // the alarm itself rings and notifies on a working day (both weekend days count here) and re-arms
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Firing the alarm should set the ringtone, post one notification and arm the next 17:30
        // again.
        receive("com.jalnomex.simpegbatam.SEND_MYPOSITION");
        assertNotNull(MyBroadcastReceiver.ringtone);
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertAlarmAt(17, 30);

        // Turning auto-send off reverses all three effects, ending with the receiver component
        // disabled.
        settings.autoPositionSwitch.performClick();
        assertEquals(0, prefs().getInt("setting.autosend", 1));
        assertEquals(View.GONE, settings.findViewById(R.id.settingRow3).getVisibility());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MyBroadcastReceiver.class)));
    }

    /**
     * The next alarm must fall in (now, now + DAY] at the given local hour and minute. For
     * example, at 18:00 with 17:30 set, it is tomorrow at 17:30, 23.5 hours ahead.
     */
    void assertAlarmAt(int hour, int minute) {
        long at = triggerOf("com.jalnomex.simpegbatam.SEND_MYPOSITION");
        long now = System.currentTimeMillis();
        assertTrue("next alarm within a day", at > now && at <= now + DAY);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(at);
        assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, c.get(Calendar.MINUTE));
    }

    @Test
    public void theAlarmFiringInANewProcessReadsTheStoredSettings() {
        // A different time from startDevice's 00:00 shows which settings the receiver used.
        prefs().edit().putInt("setting.autosend", 1).putString("setting.jampulang", "06:15").commit();
        // a new process: nothing has loaded the receiver's settings, which are at their defaults
        MyBroadcastReceiver.settingsLoaded = false;
        // With settingsLoaded cleared, the fired alarm must read the stored settings before
        // re-arming, so it lands at 06:15.
        receive("com.jalnomex.simpegbatam.SEND_MYPOSITION");
        assertAlarmAt(6, 15);
    }

    @Test
    public void nextAlarmTimeAndWhichBroadcastsArmIt() {
        // the current minute is not later than now, so it moves to tomorrow
        Calendar now = Calendar.getInstance();
        // Stores the current hour and minute, whose start has already passed.
        prefs().edit().putInt("setting.autosend", 1)
                .putString("setting.jampulang", String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)))
                .commit();
        receive("android.intent.action.BOOT_COMPLETED");
        // At 10:15:40, tomorrow's 10:15 is 86,400,000 - 40,000 ms ahead. The 61 s margin covers
        // the seconds already gone in this minute plus run time.
        assertTrue(triggerOf("com.jalnomex.simpegbatam.SEND_MYPOSITION") > System.currentTimeMillis() + DAY - 61_000);

        // a time without minutes is midnight
        Bundle update = new Bundle();
        update.putString("setting.jampulang", "17");
        new MyBroadcastReceiver().onReceive(app, new Intent("com.jalnomex.simpegbatam.UPDATE_SETTING")
                .putExtra("com.jalnomex.simpegbatam.UPDATE_SETTING", update));
        receive("com.jalnomex.simpegbatam.SET_ALARM");
        assertAlarmAt(0, 0);

        // UPDATE_SETTING, a null action, an unknown action and autoSend 0 arm nothing
        alarms.getScheduledAlarms().forEach(a -> ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(a.operation));
        // An intent with no action.
        new MyBroadcastReceiver().onReceive(app, new Intent());
        new MyBroadcastReceiver().onReceive(app, new Intent("com.jalnomex.simpegbatam.NONE"));
        // Sending auto-send 0 in the update bundle makes the following SET_ALARM arm nothing.
        update.putInt("setting.autosend", 0);
        new MyBroadcastReceiver().onReceive(app, new Intent("com.jalnomex.simpegbatam.UPDATE_SETTING")
                .putExtra("com.jalnomex.simpegbatam.UPDATE_SETTING", update));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        receive("com.jalnomex.simpegbatam.SET_ALARM");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // boot rereads the stored settings
        prefs().edit().putString("setting.jampulang", "06:15").commit();
        receive("android.intent.action.BOOT_COMPLETED");
        assertAlarmAt(6, 15);
    }
}
