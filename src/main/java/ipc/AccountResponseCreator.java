/*
 * Rebuilds an AccountResponse from a SafeParcelable Parcel, undoing AccountResponse.writeToParcel.
 * It reads field headers until the end position given by the object header and dispatches on the
 * field id. Ids it does not know are skipped, so any field missing from the parcel keeps its
 * default of 0, null or false.
 */
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AccountResponseCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      boolean enabled = false;
      boolean verified = false;
      ConnectionResult resolution = null;
      int version = 0;
      IBinder binder = null;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          // The field id sits in the low 16 bits of the header; a header whose low 16 bits are 3,
          // for example, goes to the resolution case.
          switch (0xFFFF & header) {
              case 1: {
                  version = SafeParcelReader.readInt(parcel, header);
                  // continue goes back to the loop and so bypasses skipUnknownField below, which
                  // only ids outside 1 to 5 reach.
                  continue;
              }
              case 2: {
                  binder = SafeParcelReader.readIBinder(parcel, header);
                  continue;
              }
              case 3: {
                  resolution = SafeParcelReader.createParcelable(parcel, header, ConnectionResult.CREATOR);
                  continue;
              }
              case 4: {
                  enabled = SafeParcelReader.readBoolean(parcel, header);
                  continue;
              }
              case 5: {
                  verified = SafeParcelReader.readBoolean(parcel, header);
                  continue;
              }
          }

          SafeParcelReader.skipUnknownField(parcel, header);
      }

      // Throws if the reads did not stop exactly at the end recorded in the object header.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new AccountResponse(version, binder, resolution, enabled, verified);
  }

  @Override
  public final Object[] newArray(int size) {
      return new AccountResponse[size];
  }
}
