/*
 * Checks that a boolean stored in device-protected preferences overrides the manifest meta-data
 * flag when DataCollectionConfig reads its setting.
 */
package app.datacollection;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectionConfigTest {

  @Test public void storedValueWinsOverManifestMetaData() {
    Context context = RuntimeEnvironment.getApplication();
    ApplicationInfo info = shadowOf(context.getPackageManager())
        .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
    info.metaData = new Bundle();
    info.metaData.putBoolean("firebase_data_collection_default_enabled", false);
    // No preference is stored yet, so the manifest value false decides the result.
    assertFalse(new DataCollectionConfig(context, "app", null).dataCollectionEnabled);

    // The preference file name ends with the same "app" name passed to the constructor. The test
    // expects this stored true to win over the manifest false, which is still in place.
    ContextCompat.createDeviceProtectedStorageContext(context)
        .getSharedPreferences("com.google.firebase.common.prefs:app", 0).edit()
        .putBoolean("firebase_data_collection_default_enabled", true).commit();
    assertTrue(new DataCollectionConfig(context, "app", null).dataCollectionEnabled);
  }
}
