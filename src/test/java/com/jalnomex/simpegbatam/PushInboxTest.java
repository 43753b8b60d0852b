/*
 * Follows a push message end to end under Robolectric. A RemoteMessage built from a Bundle is
 * handed to MyFirebaseMessagingService, which should post a notification and store the message.
 * MessageActivity lists the stored messages, and AlertActivity shows one and can delete it.
 * openMain() logs in through the local server, and the inbox is reached from MainActivity's menu.
 * The tests read back state through EventStore and the "com.jalnomex.simpeg.messages" preferences,
 * and cover the 20-message cap, newest-first order, the limit notice and AlertActivity's back,
 * home and delete rules.
 */
package com.jalnomex.simpegbatam;

import static com.jalnomex.simpegbatam.PosTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnomex.simpegbatam.ui.message.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import model.Message;
import storage.EventStore;

/** A push message is notified and stored, listed in the inbox, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PushInboxTest {
    /**
     * JUnit makes a new instance for each test, so this reads the application Robolectric set up
     * for that test.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * push() builds the bundle a notification message arrives as and delivers it straight to the
     * service.
     */
    void push(String title, String body) {
        // The gcm.notification.* keys are where RemoteMessage reads a notification's title and
        // body. The message id is built from the title, so distinct titles give distinct ids.
        Bundle b = new Bundle();
        b.putString("gcm.notification.title", title);
        b.putString("gcm.notification.body", body);
        b.putString("gcm.n.e", "1");
        b.putString("google.message_id", "m-" + title);
        // setupService creates and attaches the service. onMessageReceived is called directly, as
        // FCM delivers to a running app.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(b));
    }

    /**
     * openInbox() expects the messages menu item to start MessageActivity for result with request
     * code 105. It builds the inbox from that exact intent, so any extras reach it.
     */
    ActivityController<MessageActivity> openInbox(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_messages);
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(105, next.requestCode);
        return Robolectric.buildActivity(MessageActivity.class, next.intent).setup();
    }

    @Test
    public void pushMessageShowsInInboxOpensAndIsDeleted() throws Exception {
        MainActivity main = openMain().get();
        ActivityController<MessageActivity> inbox = openInbox(main);
        // Before any push the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, inbox.get().emptyView.getVisibility());
        assertEquals(View.GONE, inbox.get().listView.getVisibility());

        push("Apel pagi", "Apel pagi pukul 07.30 di Dataran Engku Putri");
        // get(0) relies on this being the first notification posted in this test.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Apel pagi", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // Pausing and resuming is what the test relies on to make the inbox reload the store.
        inbox.pause().resume();
        ListView list = inbox.get().listView;
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getCount());
        // The first stored message gets id 1, and the adapter reports that id for its row.
        assertEquals(1L, list.getItemIdAtPosition(0));
        // Building the row through the adapter gives a real view, both to read the title and to
        // pass to performItemClick.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Apel pagi", ((TextView) row.findViewById(R.id.messageItemText)).getText().toString());

        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        Intent open = shadowOf(inbox.get()).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), open.getComponent().getClassName());
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, open).setup().get();
        assertEquals("Apel pagi", ((TextView) alert.findViewById(R.id.notifTitle)).getText().toString());
        assertEquals("Apel pagi pukul 07.30 di Dataran Engku Putri", ((TextView) alert.findViewById(R.id.notifBody)).getText().toString());

        // Clears earlier started activities, so the next check sees only what the delete click
        // itself starts.
        shadowOf(app).clearNextStartedActivities();
        alert.findViewById(R.id.btnMsgDelete).performClick();
        assertTrue(alert.isFinishing());
        assertNull("from the inbox, back just closes", shadowOf(alert).getNextStartedActivity());
        // After the delete the stored count must be 0, so the reloaded inbox shows the empty view
        // again.
        assertEquals(0, app.getSharedPreferences("com.jalnomex.simpeg.messages", 0).getInt("count", -1));
        inbox.pause().resume();
        assertEquals(View.VISIBLE, inbox.get().emptyView.getVisibility());
    }

    @Test
    public void inboxKeepsTwentyNewestFirstAndWarnsOverFifteen() throws Exception {
        // Twenty-one pushes against a cap of 20. The oldest, id 1, is dropped, so the store keeps
        // ids 2 to 21 oldest first. lastId keeps the highest id handed out, 21.
        for (int i = 1; i <= 21; i++)
            push("Pesan " + i, "Isi " + i);
        EventStore store = EventStore.getInstance(app);
        assertEquals(20, store.count);
        assertEquals(21L, store.lastId);
        assertEquals(2L, store.messages.get(0).id);
        assertEquals("Pesan 21", store.messages.get(19).title);
        assertEquals(20, app.getSharedPreferences("com.jalnomex.simpeg.messages", 0).getInt("count", 0));

        // The inbox lists newest first: position 0 is id 21 and position 19 is "Pesan 2", the
        // reverse of the store's order.
        MessageActivity inbox = openInbox(openMain().get()).get();
        assertEquals(20, inbox.listView.getCount());
        assertEquals(21L, inbox.listView.getItemIdAtPosition(0));
        assertEquals("Pesan 2", ((Message) inbox.listView.getItemAtPosition(19)).title);
        // Opening an inbox that holds 20 messages is expected to show the limit notice at once.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.messages_limit_notify), shadowOf(notice).getMessage().toString());
        // the notice has a button that closes it
        assertEquals(View.VISIBLE, notice.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(notice.isShowing());
    }

    @Test
    public void alertBackAndHomeRules() {
        // opened from a notification (no from_main): back goes to MainActivity; no id: no delete
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                new Intent(app, AlertActivity.class).putExtra("msg_title", "T").putExtra("msg_body", "B")).setup().get();
        // With no msg_id the delete button is hidden. With no from_main, back is expected to start
        // MainActivity.
        assertEquals(View.GONE, alert.findViewById(R.id.btnMsgDelete).getVisibility());
        alert.onBackPressed();
        assertTrue(alert.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());

        // from the inbox: home closes it like back, and nothing else is started
        AlertActivity fromMain = Robolectric.buildActivity(AlertActivity.class,
                new Intent(app, AlertActivity.class).putExtra("from_main", 1).putExtra("msg_id", 7L)).setup().get();
        assertEquals(View.VISIBLE, fromMain.findViewById(R.id.btnMsgDelete).getVisibility());
        fromMain.findViewById(R.id.btnMsgDelete).performClick();
        // Id 7 matches nothing in this test's store, so delete removes nothing and the screen
        // stays open.
        assertFalse("an id that matches no stored message deletes nothing", fromMain.isFinishing());
        // android.R.id.home is the action bar's up button.
        shadowOf(fromMain).clickMenuItem(android.R.id.home);
        assertTrue(fromMain.isFinishing());
        assertNull(shadowOf(fromMain).getNextStartedActivity());
    }
}
