/*
 * Stores the latest fix pushed to onLocationChanged and judges it in isGoodLocation. A fix is
 * rejected if it is flagged as coming from a mock provider. It is also rejected if the device's
 * mock_location setting is on and another installed app requests ACCESS_MOCK_LOCATION. Otherwise
 * it is rejected only when it is older than five minutes. isGoodLocation needs mContext, which
 * only the context-taking constructor sets. showSettingsAlert is a separate static helper that
 * offers to open the location settings.
 */
package com.jalnomex.simpegbatam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GPSTrack extends Service implements LocationListener {
    public Context mContext;
    public double latitude;
    public double longitude;
    public LocationManager locationManager;
    public boolean isGpsEnabled = false;
    public boolean isNetworkEnabled = false;
    public long lastLocationTime;
    public boolean tooOld = false;
    public boolean canGetLocation = false;
    public Location location;
    public boolean isLocationChanged = false;
    public boolean updatesStarted = false;
    public boolean forceNetwork = false;

    /**
     * The public no-arg constructor lets Android create the class as a Service. mContext stays
     * unset on this path.
     */
    public GPSTrack() {

    }


    public GPSTrack(Context c) {
        this.mContext = c;
    }



    /**
     * Walks every installed app, reads its requested permissions, and counts each one that asks
     * for ACCESS_MOCK_LOCATION, leaving out this app's own package. The scan does not stop at the
     * first hit. Any count of at least one returns true.
     */
    private static boolean areThereMockPermissionApps(Context context) {
        Log.v("GPSTrack", "--areThereMockPermissionApps");
        int count = 0;
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, PackageManager.GET_PERMISSIONS);

                // Get Permissions
                String[] requestedPermissions = packageInfo.requestedPermissions;

                // Apps that request no permissions give a null array and are skipped.
                if (requestedPermissions != null) {
                    for (int i = 0; i < requestedPermissions.length; i++) {
                        if (requestedPermissions[i]
                                .equals("android.permission.ACCESS_MOCK_LOCATION")
                                && !applicationInfo.packageName.equals(context.getPackageName())) {
                            Log.d("GPSTrack", "app=" + applicationInfo.packageName);
                            count++;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package that disappears between listing and lookup throws here; it is logged
                // and the scan goes on.
                Log.e("Got exception ", e.getMessage());
            }
        }

        Log.d("GPSTrack", "count=" + count);
        if (count > 0)
            return true;
        return false;
    }



    public static boolean isMockSettingsOn(Context context) {
        Log.v("GPSTrack", "--isMockSettingsON");
        // A null value or "0" means off. Any other string, such as "1", counts as on.
        String mockLocation = Settings.Secure.getString(context.getContentResolver(), "mock_location");
        if (!(mockLocation == null || mockLocation.equals("0"))) {
            Log.d("GPSTrack", "isMockSettingsON return true");
            return true;
        }

        Log.d("GPSTrack", "isMockSettingsON return false");
        return false;
    }



    public boolean isGoodLocation() {
        Log.v("GPSTrack", "--isGoodLocation");
        // With no fix yet the result is false, and tooOld is left unchanged.
        if (this.location != null) {
            // tooOld is cleared on every check and set again only in the age branch, so it
            // describes this call only.
            this.tooOld = false;
            String reason;
            // isFromMockProvider exists only from API 18. Below that level this test is skipped,
            // and older devices rely on the setting and the app scan.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !this.location.isFromMockProvider()) {
                // Both conditions must hold to reject the fix. Short-circuiting means the costly
                // app scan runs only when the setting is on.
                if (!isMockSettingsOn(this.mContext) || !areThereMockPermissionApps(this.mContext)) {
                    Date currentDate = Calendar.getInstance().getTime();
                    // The age is in milliseconds, and 300000 ms is five minutes. A fix 240000 ms
                    // old passes; one 360000 ms old sets tooOld. A fix time ahead of the clock
                    // gives a negative age, which passes.
                    long diffTime = currentDate.getTime() - this.location.getTime();
                    Log.d("GPSTrack", "DIFF TIME: " + diffTime);
                    if (diffTime <= 300000) {
                        Log.d("GPSTrack", "-- Good Location!");
                        return true;
                    }
                    this.tooOld = true;
                    reason = "Too old!";
                } else {
                    reason = "MockLocation!";
                }
            } else {
                reason = "FromMockProvider!";
            }
            Log.d("GPSTrack", reason);
            return false;
        } else {
            return false;
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }



    @Override
    public void onLocationChanged(Location location) {
        Log.v("GPSTrack", "--onLocationChanged");
        // The fix is only stored here; all checks wait for isGoodLocation.
        this.location = location;
    }



    @Override
    public void onProviderDisabled(String provider) {
        Log.v("GPSTrack", "--onProviderDisabled");
    }



    @Override
    public void onProviderEnabled(String provider) {
        Log.v("GPSTrack", "--onProviderEnabled");
    }



    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.v("GPSTrack", "--onStatusChanged");
    }



    /**
     * context supplies the strings, while activity hosts the dialog and launches the system
     * location-source settings screen from the positive button.
     */
    public static void showSettingsAlert(final Context context, final Activity activity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(context.getString(R.string.gps_disabled));
        alertDialog.setMessage(context.getString(R.string.gps_disabled_question));
        alertDialog.setPositiveButton(context.getString(R.string.action_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
            }
        });
        alertDialog.setNegativeButton(context.getString(R.string.batal), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }
}
