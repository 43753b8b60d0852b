package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.jalnomex.simpegbatam.R;

/**
 * OK on the app-info notice: marks the current info id as read, so the notice is not shown again
 * until the server sends a new id.
 */
public class AppInfoListener implements DialogInterface.OnClickListener {
    public final Context context;

    public AppInfoListener(Fragment fragment, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.pref_name), Context.MODE_PRIVATE);
        sp.edit().putInt("appinfo.read", sp.getInt("appinfo.id", 0)).apply();
        dialog.dismiss();
    }
}
