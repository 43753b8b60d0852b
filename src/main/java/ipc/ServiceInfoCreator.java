/*
 * Rebuilds a ServiceInfoParcel from a SafeParcelable Parcel, mirroring
 * ServiceInfoParcel.writeToParcel. Field 1 is the Bundle and field 2 the Feature array; any other
 * id is skipped, and a missing field stays null.
 */
package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      Bundle bundle = null;
      Feature[] features = null;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch (0xFFFF & header) {
              case 1: {
                  bundle = SafeParcelReader.createBundle(parcel, header);
                  continue;
              }
              case 2: {
                  features = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
                  continue;
              }
          }

          SafeParcelReader.skipUnknownField(parcel, header);
      }

      // Throws unless reading stopped exactly at the object's recorded end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ServiceInfoParcel(bundle, features);
  }

  @Override
  public final Object[] newArray(int size) {
      return new ServiceInfoParcel[size];
  }
}
