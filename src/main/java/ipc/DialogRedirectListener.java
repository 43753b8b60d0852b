package ipc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * An abstract implementer of a Dialog's OnClickListener which starts the redirect intent of a
 * {@link RedirectRequest} when the dialog is clicked.
 */
public abstract class DialogRedirectListener implements DialogInterface.OnClickListener
{
  /**
   * Re-direct the user to the appropriate activity
   */
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      final RedirectRequest redirectRequest = (RedirectRequest) this;
      Intent intent = redirectRequest.intent;
      Activity activity = redirectRequest.activity;
      if (intent != null)
      {
        activity.startActivityForResult(intent, redirectRequest.requestCode);
      }
    } catch (ActivityNotFoundException e)
    {
      Log.e("DialogRedirect", "Failed to start resolution intent", e);
    } finally
    {
      dialog.dismiss();
    }
  }
}
