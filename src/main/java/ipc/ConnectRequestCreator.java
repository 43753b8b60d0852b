package ipc;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;

import common.FeatureInfo;
import safeparcel.ParcelReader;

public final class ConnectRequestCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
      int end = ParcelReader.validateObjectHeader(parcel);
      int first = 0;
      int second = 0;
      int third = 0;
      String text = null;
      IBinder binder = null;
      Scope[] scopes = null;
      Bundle bundle = null;
      Account account = null;
      FeatureInfo[] features = null;
      FeatureInfo[] apiFeatures = null;
      boolean flag = false;
      while (parcel.dataPosition() < end) {
          int header = parcel.readInt();
          switch (0xFFFF & header) {
            case 1:
              first = ParcelReader.readInt(parcel, header);
              break;
            case 2:
              second = ParcelReader.readInt(parcel, header);
              break;
            case 3:
              third = ParcelReader.readInt(parcel, header);
              break;
            case 4:
              text = ParcelReader.createString(parcel, header);
              break;
            case 5:
              binder = ParcelReader.readIBinder(parcel, header);
              break;
            case 6:
              scopes = ParcelReader.createTypedArray(parcel, header, Scope.CREATOR);
              break;
            case 7:
              bundle = ParcelReader.createBundle(parcel, header);
              break;
            case 8:
              account = ParcelReader.createParcelable(parcel, header, Account.CREATOR);
              break;
            case 10:
              features = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR);
              break;
            case 11:
              apiFeatures = ParcelReader.createTypedArray(parcel, header, FeatureInfo.CREATOR);
              break;
            case 12:
              flag = ParcelReader.readBoolean(parcel, header);
              break;
            default:
              ParcelReader.skipUnknownField(parcel, header);
              break;
          }
      }

      ParcelReader.ensureAtEnd(parcel, end);
      return new ConnectRequest(first, second, third, text, binder, scopes, bundle, account, features, apiFeatures, flag);
  }

  @Override
  public final Object[] newArray(int size) {
      return new ConnectRequest[size];
  }
}
