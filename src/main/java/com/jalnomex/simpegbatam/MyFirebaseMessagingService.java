/*
 * For each incoming push, shows its title and body as a notification and appends it to the shared
 * EventStore, then saves. Each stored message gets the next lastId and the receive time in
 * milliseconds.
 */
package com.jalnomex.simpegbatam;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.google.firebase.messaging.RemoteMessage;

import app.server.NotificationHelper;

import storage.EventStore;

import model.Message;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String msgTitle;
        String msgBody;


        msgTitle = remoteMessage.getNotification().getTitle();
        msgBody = remoteMessage.getNotification().getBody();


        Log.d(TAG, "title=" + msgTitle + "; body=" + msgBody);

        NotificationHelper notificationHelper = NotificationHelper.getInstance(getApplicationContext());
        notificationHelper.show(msgTitle, msgBody);

        EventStore eventStore = EventStore.getInstance(getApplicationContext());
        // The receive time on this device is stored, not the time the server sent the message.
        String sentTime = Long.toString(System.currentTimeMillis());

        // keep at most 20 messages, dropping the oldest one when full
        if (eventStore.count >= 20 && eventStore.messages.size() > 0) {
            eventStore.messages.remove(0);
            eventStore.count = eventStore.messages.size();
        }
        // After the trim, count has dropped to the list size, for example from 20 to 19, so the
        // new message fits.
        if (eventStore.count < 20) {
            // lastId is increased and written back before use, so ids keep rising after deletions
            // and are never reused. For example, lastId 5 gives the new message id 6.
            long id = eventStore.lastId = 1L + eventStore.lastId;
            Message message = new Message(id, msgTitle, msgBody, sentTime);
            eventStore.messages.add(message);
            eventStore.count = eventStore.messages.size();
        }
        eventStore.save();
    }



    @Override
    public void onNewToken(String deviceToken) {
        // The token is only logged.
        Log.d(TAG, "MyToken received");
    }
}
