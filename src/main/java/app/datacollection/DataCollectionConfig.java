package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import u5.c_2;

/**
 * Decides whether data collection starts enabled for the prefs file named by str.
 */
public class DataCollectionConfig {

    public boolean dataCollectionEnabled;
    public final Context context;
    public final SharedPreferences prefs;
    public final c_2 connector;

    public DataCollectionConfig(Context context, String str, c_2 connector) {
        // use device protected storage where available
        context = Build.VERSION.SDK_INT >= 24 ? b0.a_2.e_2.a(context) : context;
        this.context = context;
        this.prefs = context.getSharedPreferences("com.google.firebase.common.prefs:" + str, 0);
        this.connector = connector;

        boolean stored;
        // A stored preference wins over manifest meta-data, and with neither present collection is
        // enabled.
        if (prefs.contains("firebase_data_collection_default_enabled")) {
            stored = prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            stored = true;
            try {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    if (appInfo != null) {
                        Bundle bundle = appInfo.metaData;
                        if (bundle != null && bundle.containsKey("firebase_data_collection_default_enabled")) {
                            stored = appInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) { }
        }

        this.dataCollectionEnabled = stored;
    }
}
