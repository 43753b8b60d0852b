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
      int first = 0;
      int second = 0;
      int third = 0;
      String text = null;
      IBinder binder = null;
      Scope[] scopes = null;
      Bundle bundle = null;
      Account account = null;
      Feature[] features = null;
      Feature[] apiFeatures = null;
      boolean flag = false;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch (0xFFFF & header) {
            case 1:
              first = SafeParcelReader.readInt(parcel, header);
              break;
            case 2:
              second = SafeParcelReader.readInt(parcel, header);
              break;
            case 3:
              third = SafeParcelReader.readInt(parcel, header);
              break;
            case 4:
              text = SafeParcelReader.createString(parcel, header);
              break;
            case 5:
              binder = SafeParcelReader.readIBinder(parcel, header);
              break;
            case 6:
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
              flag = SafeParcelReader.readBoolean(parcel, header);
              break;
            default:
              SafeParcelReader.skipUnknownField(parcel, header);
              break;
          }
      }

      SafeParcelReader.ensureAtEnd(parcel, end);
      return new ConnectRequest(first, second, third, text, binder, scopes, bundle, account, features, apiFeatures, flag);
  }

  @Override
  public final Object[] newArray(int size) {
      return new ConnectRequest[size];
  }
}
