/*
 * Sets the starting data-collection flag once, in the constructor. A value already stored in the
 * prefs file comes first. Otherwise the app manifest's meta-data entry with the same key is used,
 * and if that is absent the flag is true. The connector is only kept, and nothing here writes the
 * flag back to prefs.
 */
package app.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.firebase.events.Publisher;

/**
 * Decides whether data collection starts enabled for the prefs file named by persistenceKey.
 */
public class DataCollectionConfig {

    public boolean dataCollectionEnabled;
    public final Context context;
    public final SharedPreferences prefs;
    public final Publisher connector;

    public DataCollectionConfig(Context context, String persistenceKey, Publisher connector) {
        // use device protected storage where available
        context = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ContextCompat.createDeviceProtectedStorageContext(context) : context;
        this.context = context;
        // The file name is a fixed prefix plus persistenceKey, so each key gets its own prefs
        // file. On N and later that file lives in device-protected storage, because the context
        // was swapped just above.
        this.prefs = context.getSharedPreferences("com.google.firebase.common.prefs:" + persistenceKey, Context.MODE_PRIVATE);
        this.connector = connector;

        boolean stored;
        // The default of true passed to getBoolean is never used, because the key is known to
        // exist in this branch.
        if (prefs.contains("firebase_data_collection_default_enabled")) {
            stored = prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // True stays the result if the package manager is null, the app info or its meta-data
            // is missing, the key is absent, or the package lookup throws.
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
