package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import common.FeatureInfo;
import safeparcel.BaseSafeParcelable;
import support.ParcelWriter;

public final class ServiceInfoParcel extends BaseSafeParcelable {

  public Bundle bundle;

  public FeatureInfo[] features;

  public static final Parcelable.Creator<ServiceInfoParcel> CREATOR = new ServiceInfoCreator();

  @Override
  public final void writeToParcel(final Parcel parcel, final int flags) {
      final int start = ParcelWriter.beginObjectHeader(parcel, 20293);
      ParcelWriter.writeBundle(parcel, 1, this.bundle, false);
      ParcelWriter.writeTypedArray(parcel, 2, this.features, flags, false);
      ParcelWriter.finishObjectHeader(parcel, start);
  }

  public ServiceInfoParcel() {
  }

  public ServiceInfoParcel(final Bundle content, final FeatureInfo[] array) {
      this.bundle = content;
      this.features = array;
  }

}
