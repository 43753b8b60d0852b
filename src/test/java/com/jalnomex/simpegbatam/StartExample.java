/*
 * Drives the app's start-up under Robolectric the way a device would and prints each screen it
 * reaches. MainActivity is created and resumed first. Each activity it then starts for a result is
 * built from that intent and run on the main looper until it finishes. Its result code and intent
 * are handed back to MainActivity, which is restarted and printed again. print idles the looper,
 * walks the visible view tree through collect, and adds the latest showing dialog and the latest
 * toast.
 */
package com.jalnomex.simpegbatam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The start example: does the host's part (the manifest's FirebaseInitProvider, MainActivity as the
 * launcher starts it, each activity started for a result with its result handed back, the main looper
 * and the network replies) and prints what each screen shows. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Setting up the provider before MainActivity exists initialises Firebase first, as the
        // manifest's provider would on a device.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.jalnomex.simpegbatam.firebaseinitprovider");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        print(main.get());
        ShadowActivity.IntentForResult next;
        // Each screen started for a result runs until it finishes; one that waits for the user ends the example.
        while ((next = shadowOf(main.get()).getNextStartedActivityForResult()) != null) {
            // MainActivity is paused and stopped while the child is in front, so the later restart
            // and resume replay a real return.
            main.pause().stop();
            // The child is built from the class named in the started intent and receives that same
            // intent, so it sees the extras MainActivity put there.
            ActivityController<? extends Activity> child = Robolectric.buildActivity(
                    Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class), next.intent).setup();
            // This allows at most 100 rounds of 100 ms of looper clock, ten seconds in all, each
            // with a 20 ms real sleep so work on other threads can post back.
            for (int i = 0; i < 100 && !child.get().isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            print(child.get());
            // A child still open after its budget is waiting for the user, so the example stops
            // with that screen printed.
            if (!child.get().isFinishing())
                return;
            // The result is delivered for the original intent so MainActivity can match it to the
            // request it made.
            shadowOf(main.get()).receiveResult(next.intent, shadowOf(child.get()).getResultCode(), shadowOf(child.get()).getResultIntent());
            main.restart().start().resume();
            print(main.get());
        }
    }

    private static void print(Activity activity) {
        // Idling first lets pending posts update the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"" + text);
        // The latest dialog may already be dismissed, hence the isShowing check; the toast is the
        // latest of the whole run, not necessarily this screen's.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("   dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Text takes precedence over a hint, so an empty field shows only its hint, in brackets.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(" | ").append(((TextView) view).getText());
        else if (view instanceof TextView && ((TextView) view).getHint() != null)
            text.append(" | [").append(((TextView) view).getHint()).append("]");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), text);
    }
}
