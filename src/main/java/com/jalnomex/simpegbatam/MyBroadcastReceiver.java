/*
 * Keeps the daily check-out reminder alarm going. The settings are the check-out time as "H:M",
 * the auto-send flag, and the weekend flags. They live in static fields, filled from the app prefs
 * by readSettings or pushed in by an UPDATE_SETTING broadcast. Boot, SET_ALARM and SEND_MYPOSITION
 * broadcasts schedule the next SEND_MYPOSITION alarm at the check-out time when autoSend is 1.
 * SEND_MYPOSITION also plays an alarm sound and shows a notification on work days. Every broadcast
 * first stops any ringtone still playing.
 */
package com.jalnomex.simpegbatam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

import app.server.NotificationHelper;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * These statics are shared by every receiver instance in the process and are lost with it.
     * settingsLoaded records whether the prefs have been read in this process.
     */
    public static String checkOutTime = "00:00";
    public static int autoSend;
    public static int saturdayCheckIn;
    public static int sundayCheckIn;

    public static boolean settingsLoaded;
    /**
     * The ringtone is static so that a later broadcast can stop the one started by an earlier
     * broadcast, as long as the process is still alive.
     */
    public static Ringtone ringtone;



    @Override
    public void onReceive(Context context, Intent intent) {
        Intent alarmIntent;
        String strAction;
        Bundle b;
        int hour = 0;
        int minute = 0;

        Log.v("MyBroadcastReceiver", "-- onReceive");



        // This stop runs before the action is dispatched, so any broadcast, even one with an
        // unknown action, silences the alarm sound.
        if (ringtone != null ) {
            ringtone.stop();
        }


        // whether the next check-out alarm should be scheduled
        boolean bZeroAlarm = true;

        if (intent != null) {
            strAction = intent.getAction();

            // A null action schedules nothing.
            if (strAction == null) {
                bZeroAlarm = false;

            } else if (strAction.equals("android.intent.action.BOOT_COMPLETED")) {
                Log.v("MyBroadcastReceiver", "-- ACTION_BOOT_COMPLETED");
                // The settings are reloaded from prefs and bZeroAlarm stays true, so the alarm is
                // rebuilt, because AlarmManager alarms do not survive a reboot.
                readSettings(context);

            } else if (strAction.equals("com.jalnomex.simpegbatam.UPDATE_SETTING")) {
                Log.v("MyBroadcastReceiver", "-- ACTION_UPDATE_SETTING");
                // The values arrive in a nested Bundle stored under the action name. Each missing
                // key keeps the current static value.
                b = intent.getBundleExtra("com.jalnomex.simpegbatam.UPDATE_SETTING");
                autoSend = b.getInt("setting.autosend", autoSend);
                checkOutTime = b.getString("setting.jampulang", checkOutTime);
                saturdayCheckIn = b.getInt("setting.masuksabtu", saturdayCheckIn);
                sundayCheckIn = b.getInt("setting.masukminggu", sundayCheckIn);
                // Changing settings alone does not reschedule the alarm.
                bZeroAlarm = false;

            } else if (strAction.equals("com.jalnomex.simpegbatam.SET_ALARM")) {
                Log.v("MyBroadcastReceiver", "-- ACTION_SET_ALARM");
                // Prefs are read at most once per process; after that the statics are used as they
                // are.
                if (!settingsLoaded) {
                    readSettings(context);
                }

            } else if (strAction.equals("com.jalnomex.simpegbatam.SEND_MYPOSITION")) {
                Log.v("MyBroadcastReceiver", "-- ACTION_SEND_MYPOSITION");
                // The alarm may fire in a new process, where the settings are not loaded yet.
                if (!settingsLoaded) {
                    readSettings(context);
                }

                Log.d("MyBroadcastReceiver", "sabtuMasuk = " + saturdayCheckIn);
                Log.d("MyBroadcastReceiver", "mingguMasuk = " + sundayCheckIn);

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(System.currentTimeMillis());


                int day = cal.get(Calendar.DAY_OF_WEEK);

                // DAY_OF_WEEK runs from SUNDAY=1 through MONDAY=2 and FRIDAY=6 to SATURDAY=7. The
                // 2..6 range covers weekdays, and each weekend day needs its flag set to exactly
                // 1.
                if ( (day >= Calendar.MONDAY && day <= Calendar.FRIDAY) ||
                        (day == Calendar.SATURDAY && saturdayCheckIn == 1) ||
                        (day == Calendar.SUNDAY && sundayCheckIn == 1) ) {
                    // The default alarm sound is tried first, then the notification sound, then
                    // the ringtone.
                    Uri alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                    if (alarm == null) {
                        alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        if (alarm == null) {
                            alarm = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                        }
                    }

                    ringtone = RingtoneManager.getRingtone(context, alarm);
                    // The notification is shown only when a ringtone could be obtained.
                    if (ringtone != null) {
                        ringtone.play();

                        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
                        notificationHelper.show(context.getString(R.string.app_title), context.getString(R.string.presensi_notification_text));
                    }
                }

            } else {
                bZeroAlarm = false;
            }
        }
        else {
            bZeroAlarm = false;
        }



        Log.d("MyBroadcastReceiver", "autoSend = " + autoSend);
        Log.d("MyBroadcastReceiver", "sabtuMasuk = " + saturdayCheckIn);
        Log.d("MyBroadcastReceiver", "mingguMasuk = " + sundayCheckIn);

        // SEND_MYPOSITION also reaches this block, so each firing schedules the next one, and the
        // reminder repeats every day.
        if (bZeroAlarm && autoSend == 1) {
            Log.d("MyBroadcastReceiver", "jamPulang = " + checkOutTime);

            // "17:30" splits into "17" and "30", giving 17 and 30. A single token such as "17"
            // keeps 0:00. "17:xx" sets the hour to 17 before the minute fails to parse, so it
            // gives 17:00.
            String[] checkOutTimeTokens = checkOutTime.split(":");
            if (checkOutTimeTokens.length > 1) {
                try {
                    hour = Integer.parseInt(checkOutTimeTokens[0]);
                    minute = Integer.parseInt(checkOutTimeTokens[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Only the hour and minute are replaced; the seconds and milliseconds still come from
            // now.
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            long calMillis = cal.getTimeInMillis();

            Calendar curcal = Calendar.getInstance();
            curcal.setTimeInMillis(System.currentTimeMillis());
            long curCalMills = curcal.getTimeInMillis();

            // A time that has already passed, or is equal to now, moves to the next day. For
            // example, at 18:00 with a 17:30 check-out, the alarm is set for 17:30 tomorrow.
            // Weekend filtering happens when the alarm fires, not here.
            if (calMillis > curCalMills) {
                Log.d("MyBroadcastReceiver", "cal (b) = " + cal.getTime().toString());
            } else {
                cal.add(Calendar.DATE, 1);
                calMillis = cal.getTimeInMillis();
                Log.d("MyBroadcastReceiver", "cal (c) = " + cal.getTime().toString());
            }

            alarmIntent = new Intent(context.getApplicationContext(), MyBroadcastReceiver.class);
            alarmIntent.setAction("com.jalnomex.simpegbatam.SEND_MYPOSITION");
            // The intent is the same each time (same component, same action, request code 147), so
            // rescheduling replaces the pending alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 147, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // On M and later this fires exactly even in Doze. From KitKat, setExact is needed for
            // exact timing, because plain set became inexact there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calMillis, pi);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calMillis, pi);

                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, calMillis, pi);
                }
            }
        }
    }



    /**
     * A key missing from prefs keeps the current static value. settingsLoaded is set afterwards,
     * so SET_ALARM and SEND_MYPOSITION will not read the prefs again in this process.
     */
    public void readSettings(Context context) {
        Log.d("MyBroadcastReceiver", "-- readSetings");
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
        checkOutTime = prefs.getString("setting.jampulang", checkOutTime);
        saturdayCheckIn = prefs.getInt("setting.masuksabtu", saturdayCheckIn);
        sundayCheckIn = prefs.getInt("setting.masukminggu", sundayCheckIn);
        autoSend = prefs.getInt("setting.autosend", autoSend);
        settingsLoaded = true;
    }



    /**
     * Sends SET_ALARM two seconds from now. The receiver then loads the prefs if needed and
     * schedules the check-out alarm.
     */
    public static void scheduleSetAlarm(Context context) {
        Context ctx = context.getApplicationContext();

        Intent intent = new Intent(ctx, MyBroadcastReceiver.class);
        intent.setAction("com.jalnomex.simpegbatam.SET_ALARM");
        PendingIntent pi = PendingIntent.getBroadcast(context, 147, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.SECOND, 2);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }
}
