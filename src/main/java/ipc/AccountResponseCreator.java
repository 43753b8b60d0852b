package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import common.ConnectionStatus;
import safeparcel.ParcelReader;

public final class AccountResponseCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      boolean enabled = false;
      boolean verified = false;
      ConnectionStatus resolution = null;
      int version = 0;
      IBinder binder = null;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch (0xFFFF & header) {
              case 1: {
                  version = ParcelReader.readInt(parcel, header);
                  continue;
              }
              case 2: {
                  binder = ParcelReader.readIBinder(parcel, header);
                  continue;
              }
              case 3: {
                  resolution = ParcelReader.createParcelable(parcel, header, ConnectionStatus.CREATOR);
                  continue;
              }
              case 4: {
                  enabled = ParcelReader.readBoolean(parcel, header);
                  continue;
              }
              case 5: {
                  verified = ParcelReader.readBoolean(parcel, header);
                  continue;
              }
          }

          ParcelReader.skipUnknownField(parcel, header);
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new AccountResponse(version, binder, resolution, enabled, verified);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AccountResponse[size];
  }
}
