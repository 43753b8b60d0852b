/*
 * Bundles an intent, the activity to launch it from and a request code; the DialogRedirectListener
 * superclass reads these fields when the dialog is clicked.
 */
package ipc;

import android.app.Activity;
import android.content.Intent;

public final class RedirectRequest extends DialogRedirectListener {
  public final Intent intent;
  public final Activity activity;
  public final int requestCode;

  public RedirectRequest(Intent intent, Activity activity, int requestCode) {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = requestCode;
  }
}
