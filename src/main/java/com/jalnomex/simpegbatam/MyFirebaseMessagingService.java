package com.jalnomex.simpegbatam;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import d6.v_2;

import q.a_2;

import app.server.NotificationHelper;

import storage.EventStore;

import model.Message;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";



    @Override
    public void c(v_2 remoteMessage) {
        String msgTitle;
        String msgBody;


        // Builds k once from j's String entries only. It leaves out keys starting with "google."
        // or "gcm.", and from, message_type and collapse_key.
        if (remoteMessage.k == null) {
            Bundle extras = remoteMessage.j;
            a_2<String, String> data = new a_2<>();
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    String stringValue = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                        data.put(key, stringValue);
                    }
                }
            }

            remoteMessage.k = data;
        }
        int size = remoteMessage.k.size();


        msgTitle = remoteMessage.c().a;
        msgBody = remoteMessage.c().b;


        Log.d(TAG, "title=" + msgTitle + "; body=" + msgBody);

        NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        notificationHelper.show(msgTitle, msgBody);

        EventStore eventStore = EventStore.getInstance(getApplicationContext());
        // This is the receive time in epoch milliseconds, stored as text.
        String sentTime = Long.toString(System.currentTimeMillis());

        // keep at most 20 messages, dropping the oldest one when full
        if (eventStore.count >= 20 && eventStore.messages.size() > 0) {
            eventStore.messages.remove(0);
            eventStore.count = eventStore.messages.size();
        }
        // Ids grow from lastId and are never reused after an eviction. If count still reads 20 or
        // more, the message is not stored.
        if (eventStore.count < 20) {
            long id = eventStore.lastId = 1L + eventStore.lastId;
            Message message = new Message(id, msgTitle, msgBody, sentTime);
            eventStore.messages.add(message);
            eventStore.count = eventStore.messages.size();
        }
        // Saves even when nothing was added or evicted.
        eventStore.save();
    }



    @Override
    public void d(String deviceToken) {
        // The token itself is only acknowledged in the log, not stored.
        Log.d(TAG, "MyToken received");
    }
}
