/*
 * Posts a notification that reopens MainActivity with a message's title and body. getInstance
 * keeps one helper per application context, and show registers the channel where needed, builds
 * the tap intent and numbers each notification from a counter held by the helper.
 */
package app.server;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;

/**
 * Posts notifications on the app's default channel. Tapping one starts MainActivity with the
 * extras it reads to open the message (action id "1001", title, body).
 */
public class NotificationHelper {

    private static NotificationHelper instance;
    private final Context context;
    private int nextId = 1;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * One helper per application context.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        // A different application context replaces the helper, which also restarts the counter at
        // 1.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public void show(String title, String body) {
        String channelId = context.getString(R.string.default_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one whose id is already registered does not
        // add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.jalnomex.simpegbatam.KEY_ACTION_ID", "1001");
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        // Each call takes a new number, used as both the request code and the notification id: the
        // first show uses 1, the next 2. A shared request code would let FLAG_UPDATE_CURRENT
        // rewrite an earlier notification's extras, and a shared id would replace the earlier
        // notification.
        int id = nextId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }
}
