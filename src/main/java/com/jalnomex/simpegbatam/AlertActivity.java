/*
 * Shows one message's title and body, taken from the launch intent extras or from restored
 * instance state. A delete button appears only when a non-zero message id came with it. Deleting
 * removes the matching entry from the shared EventStore list, saves, and leaves through
 * onBackPressed. fromMain decides whether leaving just finishes or opens MainActivity first, and
 * whether the action bar shows an up arrow. Every creation also schedules a broadcast to
 * MyBroadcastReceiver 100 ms later.
 */
package com.jalnomex.simpegbatam;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import storage.EventStore;

public class AlertActivity extends AppCompatActivity {
    public String title;
    public String body;
    public long msgId = 0;
    public int fromMain = 0;



    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.v("AlertActivity", "--onBackPressed");
        // Only a value of exactly 1 just finishes. Any other value, including the default 0 when
        // the extra was absent, starts MainActivity before finishing.
        if (this.fromMain == 1) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }



    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        // These are reset before reading, so an intent without extras leaves both at 0, which
        // hides the delete button and the up arrow.
        this.fromMain = 0;
        this.msgId = 0;

        Bundle bundle;
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            bundle = intent.getExtras();
            if (bundle == null) {
                this.title = "";
                this.body = "";
            } else {
                // getString has no default here, so missing keys give null titles. Restored state
                // below uses "N/A" instead.
                this.title = bundle.getString("msg_title");
                this.body = bundle.getString("msg_body");
                this.msgId = bundle.getLong("msg_id", 0);
                this.fromMain = bundle.getInt("from_main", 0);
            }
        } else {
            // Saved state takes priority over the intent and reads the same keys that
            // onSaveInstanceState writes.
            bundle = savedInstanceState;
            this.title = bundle.getString("msg_title", "N/A");
            this.body = bundle.getString("msg_body", "N/A");
            this.msgId = bundle.getLong("msg_id", 0);
            this.fromMain = bundle.getInt("from_main", 0);
        }

        Log.v("AlertActivity", "strTitle = " + this.title + "; strBody=" + this.body);

        ((TextView)findViewById(R.id.notifTitle)).setText(this.title);
        ((TextView)findViewById(R.id.notifBody)).setText(this.body);

        Button btnMsgDelete = (Button)findViewById(R.id.btnMsgDelete);
        // An id of 0 means there is no stored message to act on, so no delete listener is
        // attached.
        if (this.msgId == 0) {
            btnMsgDelete.setVisibility(View.GONE);
        } else {
            btnMsgDelete.setVisibility(View.VISIBLE);
            btnMsgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context ctx = AlertActivity.this.getApplicationContext();
                    EventStore eventStore = EventStore.getInstance(ctx);
                    long msgId = AlertActivity.this.msgId;
                    boolean bDeleted = false;

                    // This is a linear search that removes only the first entry with a matching
                    // id. count is then resynced to the new list size.
                    for (int i = 0; i < eventStore.messages.size(); i++) {
                        if (eventStore.messages.get(i).id == msgId) {
                            eventStore.messages.remove(i);
                            eventStore.count = eventStore.messages.size();
                            bDeleted = true;
                            break;
                        }
                    }

                    // If no entry matched, for example because it was already deleted, nothing is
                    // saved and the screen stays open.
                    if (bDeleted) {
                        eventStore.save();
                        AlertActivity.this.onBackPressed();
                    }
                }
            });
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(this.fromMain == 1);
        }

        Context ctx = getApplicationContext();

        Intent intent = new Intent(ctx.getApplicationContext(), MyBroadcastReceiver.class);
        intent.setAction("com.jalnomex.simpegbatam.NONE");
        // The NONE action matches no branch in MyBroadcastReceiver except the final one. Its only
        // effect there is that onReceive first stops any ringtone still playing. Nothing is
        // scheduled.
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 147, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cal = Calendar.getInstance();
        // 100 ms from now, so the ringtone stop happens almost at once.
        cal.add(Calendar.MILLISECOND, 100);

        AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled only when fromMain enabled it. The superclass still gets the
        // item either way.
        if (this.fromMain == 1 && item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The same keys as the launch extras are used, so the restore branch in onCreate reads
        // them back.
        savedInstanceState.putString("msg_title", this.title);
        savedInstanceState.putString("msg_body", this.body);
        savedInstanceState.putLong("msg_id", this.msgId);
        savedInstanceState.putInt("from_main", this.fromMain);

        super.onSaveInstanceState(savedInstanceState);
    }
}
