/*
 * Edits switches and a time held in the app's named shared preferences and keeps the broadcast
 * receiver's alarms in step with them. Each switch writes 1 or 0 under its own key. The time
 * picker sets a view-model LiveData, and its observer saves the time and reschedules. A preference
 * listener, registered in onCreate and removed in onDestroy, reacts to five keys by sending the
 * receiver a snapshot of them through a one-shot alarm. The auto-position switch also enables or
 * disables the receiver component and shows or hides three dependent rows.
 */
package com.jalnomex.simpegbatam.ui.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.jalnomex.simpegbatam.MyBroadcastReceiver;
import com.jalnomex.simpegbatam.R;

import java.util.Calendar;

import settings.SettingViewModel;
import settings.TimePickerFragment;

public class SettingActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    /**
     * Kept in a field because SharedPreferences holds listeners only weakly, and a listener with
     * no other reference can be collected and stop firing. onDestroy also needs it to unregister.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public TextView pulangText;
    public Switch autoLoginSwitch;
    public Switch autoPositionSwitch;
    public Switch saturdaySwitch;
    public Switch sundaySwitch;
    public Switch playSoundSwitch;
    public Switch vibrateSwitch;
    public SettingViewModel viewModel;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v("SettingActivity", "--onBackPressed");
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        pulangText = (TextView) findViewById(R.id.jamPulang);
        autoLoginSwitch = (Switch) findViewById(R.id.autoLogin);
        autoPositionSwitch = (Switch) findViewById(R.id.autoPosition);
        saturdaySwitch = (Switch) findViewById(R.id.masukSabtu);
        sundaySwitch = (Switch) findViewById(R.id.masukMinggu);
        playSoundSwitch = (Switch) findViewById(R.id.posisiPlaySound);
        vibrateSwitch = (Switch) findViewById(R.id.posisiVibrate);

        preferences = getSharedPreferences(getString(R.string.pref_name), MODE_PRIVATE);
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only these five keys lead to a broadcast. Changes to autologin, play_sound and
                // vibrate are stored without notifying the receiver.
                if ("setting.autosend".equals(key) || "setting.jammasuk".equals(key) || "setting.jampulang".equals(key)
                        || "setting.masuksabtu".equals(key) || "setting.masukminggu".equals(key)) {
                    // The bundle is a full snapshot of all five values with their defaults, so the
                    // receiver gets the whole set even when only one key changed.
                    Bundle c = new Bundle();
                    c.putInt("setting.autosend", prefs.getInt("setting.autosend", 0));
                    c.putString("setting.jammasuk", prefs.getString("setting.jammasuk", "00:00"));
                    c.putString("setting.jampulang", prefs.getString("setting.jampulang", "00:00"));
                    c.putInt("setting.masuksabtu", prefs.getInt("setting.masuksabtu", 0));
                    c.putInt("setting.masukminggu", prefs.getInt("setting.masukminggu", 0));
                    Context ctx = getBaseContext();
                    Intent intent = new Intent(ctx.getApplicationContext(), MyBroadcastReceiver.class);
                    intent.setAction("com.jalnomex.simpegbatam.UPDATE_SETTING");
                    intent.putExtra("com.jalnomex.simpegbatam.UPDATE_SETTING", c);
                    // Request code 147 with FLAG_UPDATE_CURRENT reuses a matching existing
                    // PendingIntent and replaces its extras. Rapid changes therefore leave one
                    // pending update that carries the latest snapshot.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 147,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    Calendar alarmTime = Calendar.getInstance();
                    // The alarm fires about 100 ms from now. RTC_WAKEUP uses wall-clock time and
                    // may wake the device.
                    alarmTime.add(Calendar.MILLISECOND, 100);
                    AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                    manager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                }
            }
        };
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        viewModel = new SettingViewModel();

        ImageButton imgPulang = (ImageButton) findViewById(R.id.btnPulang);
        imgPulang.setOnClickListener(v -> {
            // The picker gets the shared view model. The chosen time comes back through
            // pulangTime, whose observer below saves it.
            TimePickerFragment frag = new TimePickerFragment(this.viewModel, 1);
            frag.show(this.getSupportFragmentManager(), "timePicker");
        });

        Button imgPermission = (Button) findViewById(R.id.btnPermission);
        imgPermission.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Opens the system app-details screen for this package, where the user can change the
            // app's permissions.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });

        autoLoginSwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.autologin", selected ? 1 : 0);
            e.apply();
        });

        playSoundSwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.play_sound", selected ? 1 : 0);
            e.apply();
        });

        vibrateSwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.vibrate", selected ? 1 : 0);
            e.apply();
        });

        autoPositionSwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.autosend", selected ? 1 : 0);
            e.apply();

            // Enabling or disabling the receiver component with DONT_KILL_APP changes whether it
            // gets broadcasts without stopping the running app.
            ComponentName receiver = new ComponentName(getApplicationContext(), MyBroadcastReceiver.class);
            PackageManager pm = getPackageManager();

            if (selected) {
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
                MyBroadcastReceiver.scheduleSetAlarm(getApplicationContext());
            } else {
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
                // Builds a broadcast PendingIntent for the receiver with request code 147 and
                // cancels any alarm registered with a matching one.
                Context ctx = getApplicationContext();
                Intent intent = new Intent(ctx.getApplicationContext(), MyBroadcastReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 147,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager manager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                manager.cancel(pendingIntent);
            }

            // The dependent rows follow the switch on every toggle.
            setSettingRowsVisible(selected);
        });

        saturdaySwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.masuksabtu", selected ? 1 : 0);
            e.apply();
        });

        sundaySwitch.setOnCheckedChangeListener((compoundButton, selected) -> {
            SharedPreferences.Editor e = this.preferences.edit();
            e.putInt("setting.masukminggu", selected ? 1 : 0);
            e.apply();
        });

        // LiveData delivers to this observer only while the activity is at least started, so the
        // value set during onCreate reaches it after onCreate returns.
        viewModel.pulangTime.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String value) {
                pulangText.setText(value);
                // A changed time also triggers the preference listener above, which sends a fresh
                // snapshot. scheduleSetAlarm then reschedules as well.
                SharedPreferences.Editor e = preferences.edit();
                e.putString("setting.jampulang", value);
                e.apply();
                MyBroadcastReceiver.scheduleSetAlarm(getApplicationContext());
            }
        });

        // The listeners are attached first, so any setChecked that flips a switch away from its
        // layout state runs that switch's listener. For the auto-position switch this also toggles
        // the receiver and its alarm. Autologin, sound and vibrate default to on; the other
        // switches default to off.
        autoLoginSwitch.setChecked(preferences.getInt("setting.autologin", 1) == 1);
        autoPositionSwitch.setChecked(preferences.getInt("setting.autosend", 0) == 1);
        saturdaySwitch.setChecked(preferences.getInt("setting.masuksabtu", 0) == 1);
        sundaySwitch.setChecked(preferences.getInt("setting.masukminggu", 0) == 1);
        // Through the observer, each creation writes setting.jampulang back with its current
        // value, or 00:00 if it is unset, and calls scheduleSetAlarm.
        viewModel.pulangTime.setValue(preferences.getString("setting.jampulang", "00:00"));
        playSoundSwitch.setChecked(preferences.getInt("setting.play_sound", 1) == 1);
        vibrateSwitch.setChecked(preferences.getInt("setting.vibrate", 1) == 1);

        // Get the support ActionBar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Applied once here because the auto-position listener runs only when the switch state
        // changes.
        setSettingRowsVisible(autoPositionSwitch.isChecked());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed activity's listener no longer
        // sends broadcasts.
        this.preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
    }

    /**
     * Rows 3 to 5 always share one visibility. GONE removes them from the layout instead of
     * leaving blank space.
     */
    public final void setSettingRowsVisible(boolean visible) {
        TableRow row = (TableRow) findViewById(R.id.settingRow3);
        TableRow row1 = (TableRow) findViewById(R.id.settingRow4);
        TableRow row2 = (TableRow) findViewById(R.id.settingRow5);

        int v = visible ? View.VISIBLE : View.GONE;
        row.setVisibility(v);
        row1.setVisibility(v);
        row2.setVisibility(v);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Log.v("SettingActivity","--onOptionsItemSelected");
        int id = menuItem.getItemId();
        // The toolbar's up arrow is handled as back. The item is still passed to super afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
