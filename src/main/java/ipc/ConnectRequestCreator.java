/*
 * Rebuilds a ConnectRequest from a SafeParcelable Parcel. It reads each field header up to the
 * object's end and dispatches on the id in the low 16 bits. The eleven collected values go to the
 * ConnectRequest constructor in id order. Fields absent from the parcel keep 0, null or false; id
 * 9 has no case, so such a field is skipped like any unknown one.
 */
package ipc;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConnectRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = SafeParcelReader.validateObjectHeader(parcel);
      int version = 0;
      int serviceId = 0;
      int clientVersion = 0;
      String callingPackage = null;
      IBinder binder = null;
      Scope[] scopes = null;
      Bundle bundle = null;
      Account account = null;
      Feature[] features = null;
      Feature[] apiFeatures = null;
      boolean connectionInfoSupported = false;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          // Uses break with a default case, to the same effect as the continue-based creators:
          // only unmatched ids reach skipUnknownField.
          switch (0xFFFF & header) {
            case 1:
              version = SafeParcelReader.readInt(parcel, header);
              break;
            case 2:
              serviceId = SafeParcelReader.readInt(parcel, header);
              break;
            case 3:
              clientVersion = SafeParcelReader.readInt(parcel, header);
              break;
            case 4:
              callingPackage = SafeParcelReader.createString(parcel, header);
              break;
            case 5:
              binder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case 6:
              // Typed arrays are rebuilt element by element with the given CREATOR; ids 10 and 11
              // both hold Feature arrays and are told apart only by id.
              scopes = SafeParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
              break;
            case 7:
              bundle = SafeParcelReader.createBundle(parcel, header);
              break;
            case 8:
              account = SafeParcelReader.createParcelable(parcel, header, Account.CREATOR);
              break;
            case 10:
              features = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
              break;
            case 11:
              apiFeatures = SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
              break;
            case 12:
              connectionInfoSupported = SafeParcelReader.readBoolean(parcel, header);
              break;
            default:
              // Skipping consumes the whole field, so the next readInt lands on the following
              // header.
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
      }

      // Throws unless reading stopped exactly at the object's recorded end.
      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ConnectRequest(version, serviceId, clientVersion, callingPackage, binder, scopes, bundle, account, features, apiFeatures, connectionInfoSupported);
  }

  @Override
  public final Object[] newArray(int size) {
      return new ConnectRequest[size];
  }
}
