package ipc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import common.FeatureInfo;
import safeparcel.ParcelReader;

public final class ServiceInfoCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      Bundle bundle = null;
      FeatureInfo[] features = null;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch (0xFFFF & header) {
              case 1: {
                  bundle = ParcelReader.createBundle(parcel, header);
                  continue;
              }
              case 2: {
                  features = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR);
                  continue;
              }
          }

          ParcelReader.skipUnknownField(parcel, header);
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new ServiceInfoParcel(bundle, features);
  }

  @Override
  public final Object[] newArray(int size) {
      return new ServiceInfoParcel[size];
  }
}
