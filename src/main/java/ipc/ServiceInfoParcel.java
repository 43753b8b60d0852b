/*
 * Parcelable carrying a Bundle and a Feature array in SafeParcelable format. writeToParcel writes
 * them as fields 1 and 2, and CREATOR reads them back through ServiceInfoCreator.
 */
package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public final class ServiceInfoParcel extends AbstractSafeParcelable {

  public Bundle bundle;

  public Feature[] features;

  public static final Parcelable.Creator<ServiceInfoParcel> CREATOR = new ServiceInfoCreator();

  @Override
  public final void writeToParcel(final Parcel parcel, final int flags) {
      final int start = SafeParcelWriter.beginObjectHeader(parcel);
      // With the last argument false, a null bundle or features array is left out of the parcel
      // and reads back as null.
      SafeParcelWriter.writeBundle(parcel, 1, this.bundle, false);
      SafeParcelWriter.writeTypedArray(parcel, 2, this.features, flags, false);
      SafeParcelWriter.finishObjectHeader(parcel, start);
  }

  /**
   * Leaves both fields null until they are assigned.
   */
  public ServiceInfoParcel() {
  }

  public ServiceInfoParcel(final Bundle bundle, final Feature[] features) {
      this.bundle = bundle;
      this.features = features;
  }

}
