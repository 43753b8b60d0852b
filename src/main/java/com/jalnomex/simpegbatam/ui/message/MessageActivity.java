/*
 * Shows the stored message list and rebuilds it from shared preferences on every resume. onCreate
 * looks up the list and empty-state views. onResume, which runs after it, reads the count, last id
 * and JSON message array into the shared EventStore instance. It then either shows the empty view
 * or fills the list newest first. Tapping a row finds the stored message whose id equals the row
 * id and opens AlertActivity with that message's title, body and id.
 */
package com.jalnomex.simpegbatam.ui.message;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnomex.simpegbatam.AlertActivity;
import com.jalnomex.simpegbatam.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import adapter.MessageAdapter;

import storage.EventStore;

import model.Message;

public class MessageActivity extends AppCompatActivity {

    public static final int INITIAL_STATE = 0;
    /**
     * Set in onCreate. onResume uses both views, so they must be bound before it runs.
     */
    public ListView listView;
    public TextView emptyView;

    @Override
    public void onResume() {
        super.onResume();

        Context ctx = this.getApplicationContext();
        EventStore eventStore = EventStore.getInstance(ctx);

        // Load the stored messages
        SharedPreferences prefs = eventStore.context.getSharedPreferences("com.jalnomex.simpeg.messages", Context.MODE_PRIVATE);
        // The list is reset before anything is read, so when the count is zero or the stored
        // string is empty the store ends with an empty list rather than the one from the previous
        // resume.
        eventStore.messages = new ArrayList<>();
        // This stored count, not the size of the parsed list, decides below whether the empty view
        // or the list is shown.
        eventStore.count = prefs.getInt("count", 0);
        eventStore.lastId = prefs.getLong("last_id", 0L);
        if (eventStore.count > 0) {
            String savedMessages = prefs.getString("messages", "");
            Log.d("MessageData", "savedMessages=" + savedMessages);
            if (savedMessages.length() > 0) {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // Message objects rather than untyped maps.
                Type listType = new TypeToken<ArrayList<Message>>() {}.getType();
                eventStore.messages = new Gson().fromJson(savedMessages, listType);
            }
        }

        int size = eventStore.count;
        String TAG = "MessageActivity";
        Log.v(TAG, "size=" + size);
        if (size == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            ArrayList<Message> listMessage = new ArrayList<Message>();
            // newest messages first
            for (int i = eventStore.messages.size(); --i >= 0;) {
                listMessage.add(eventStore.messages.get(i));
            }
            MessageAdapter adapter = new MessageAdapter(ctx, R.layout.content_message, R.id.messageItemText, listMessage);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long lId) {
                    String TAG = "MessageActivity";
                    Log.d(TAG, "pos=" + pos + "\nlId=" + lId);
                    Message m = null;
                    // A linear search compares each stored message id with the id of the clicked
                    // row. If no message matches, the tap does nothing.
                    for (int idx = 0; idx < eventStore.messages.size(); idx++) {
                        Message candidate = eventStore.messages.get(idx);
                        if (candidate.id == lId) {
                            m = candidate;
                            break;
                        }
                    }
                    if (m != null) {
                        Intent intentToAlert = new Intent(getApplicationContext(), AlertActivity.class);
                        intentToAlert.putExtra("msg_title", m.title);
                        intentToAlert.putExtra("msg_body", m.body);
                        intentToAlert.putExtra("msg_id", m.id);
                        intentToAlert.putExtra("from_main", 1);
                        startActivity(intentToAlert);
                    }
                }
            });

            // With more than 15 stored messages, this notice appears on every resume. Back and
            // outside touches do not dismiss it; its OK button does.
            if (size > 15) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setIcon(android.R.drawable.ic_dialog_alert);
                alert.setTitle(getString(R.string.app_name));
                alert.setMessage(R.string.messages_limit_notify);
                alert.setCancelable(false);
                alert.setPositiveButton(android.R.string.ok, null);
                alert.show();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Only the views are bound here. Loading is left to onResume, so messages are reread each time
     * the screen comes back to the front.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        listView = (ListView) findViewById(R.id.messageList);
        emptyView = (TextView) findViewById(R.id.messageEmpty);
    }
}
