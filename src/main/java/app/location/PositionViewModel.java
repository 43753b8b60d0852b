/*
 * Holds the LiveData that a location check-in screen observes, and fills it from a server reply.
 * The inner PositionCallback receives the request's final status in onStateChanged. When the
 * status is 1, it copies the returned check-in record and its type, date, time and event into
 * LiveData, shows any server message, and plays a sound and vibrates according to preferences.
 * When the status is 3, it reports a network problem. Any other status shows the error text. Every
 * path ends by publishing the status to resultCode.
 */
package app.location;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalnomex.simpegbatam.R;
import com.google.android.gms.maps.model.LatLng;

import app.server.DataRequest;

import model.CheckinRecord;

public class PositionViewModel extends ViewModel {
    public MutableLiveData<LatLng> position = new MutableLiveData<>();
    public MutableLiveData<String> checkTime = new MutableLiveData<>();
    public MutableLiveData<String> checkDate = new MutableLiveData<>();
    public MutableLiveData<Integer> checkType = new MutableLiveData<>();
    public MutableLiveData<CheckinRecord> result = new MutableLiveData<>();
    public MutableLiveData<Integer> resultCode = new MutableLiveData<>();
    public MutableLiveData<String> event = new MutableLiveData<>();

    /**
     * Starts as null and is assigned from outside; it must be an instance of the inner class so
     * that its results reach this view model.
     */
    public PositionCallback callback;

    public MutableLiveData<LatLng> getPosition() { return position; }
    public MutableLiveData<String> getDate() { return checkTime; }
    public MutableLiveData<Integer> getType() { return checkType; }
    public MutableLiveData<String> getEvent() { return event; }
    public MutableLiveData<Integer> getResultValue() { return resultCode; }

    /**
     * A non-static inner class, so onStateChanged can write the enclosing view model's LiveData;
     * checkin, message, error and context come from DataRequest.
     */
    public class PositionCallback extends DataRequest {
        public PositionCallback(Context context) {
            super(context);
        }
        @Override
        public void onStateChanged(int status) {

            Log.d("PosisiViewModel", "--OnFinish");

            // 1: request succeeded
            if (status == 1) {

                Log.d("PosisiViewModel", "--STATUS_OK");

                // LiveData.setValue must be called on the main thread, so this callback has to run
                // there.
                result.setValue(checkin);
                checkType.setValue(checkin.checkType);
                checkDate.setValue(checkin.checkDate);
                checkTime.setValue(checkin.checkTime);
                event.setValue(checkin.event);

                Log.d("PosisiViewModel", "--setMyPosition");

                // An empty message skips the toast.
                if (message.length() > 0) {
                    Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 16, 0);
                    toast.show();
                }

                SharedPreferences preferences = context.getSharedPreferences(
                        context.getString(R.string.pref_name),
                        Context.MODE_PRIVATE);

                // Both settings default to 1, so sound and vibration stay on until a different
                // value is stored.
                if (preferences.getInt("setting.play_sound", 1) == 1) {
                    try {
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(context, notification);
                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (preferences.getInt("setting.vibrate", 1) == 1) {
                    Vibrator vibrator;
                    vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                    // VibrationEffect needs API 26. Both branches vibrate for 500 ms.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(500);
                    }
                }

            // 3: network problem
            } else if (status == 3) {
                // Shows only the fixed network text; message and error are ignored on this path.
                Toast toast = Toast.makeText(context, context.getString(R.string.request_bad_network), Toast.LENGTH_LONG);
                toast.show();
            } else {

                // Reached for every status except 1 and 3, such as 0 or 2.
                Log.d("PosisiViewModel", "--STATUS_ERROR");

                // Both texts must be non-empty, otherwise only the log line records the failure;
                // for example, error "Denied" and message "late" show "Denied: late".
                if (error.length() > 0 && message.length() > 0) {
                    Toast toast = Toast.makeText(context, error + ": " + message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            // Set last on every path, so an observer of resultCode already sees the new record and
            // check fields when the status is 1.
            PositionViewModel.this.resultCode.setValue(status);
        }
    }
}
