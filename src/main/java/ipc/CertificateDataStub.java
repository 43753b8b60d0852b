/*
 * Server side of the ICertData interface. dispatchTransaction answers code 1 with the certificate
 * wrapper's binder and code 2 with a version number, and returns false for any other code. The
 * same codes are sent by CertificateDataProxy.
 */
package ipc;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelHelpers;
import common.CertData;
import com.google.android.gms.dynamic.IObjectWrapper;

public abstract class CertificateDataStub extends BaseStub implements ICertificateData {
  public static final int version = 0;

  public CertificateDataStub() {
    super("com.google.android.gms.common.internal.ICertData");
  }

  @Override
  public final boolean dispatchTransaction(int which, Parcel data, Parcel reply, int flags) {
      if (which == 1) {
          // The stub casts itself to CertData, so a subclass that is not a CertData throws
          // ClassCastException here.
          IObjectWrapper dataWrapper = ((CertData) this).getCertificateData();
          reply.writeNoException();
          ParcelHelpers.writeStrongBinder(reply, dataWrapper);
      }
      else {
          if (which == 2) {
              // which is reused to hold the reply value, read from CertData's version field rather
              // than through getVersion.
              which = ((CertData) this).version;
              reply.writeNoException();
              reply.writeInt(which);
          }
          else {
              return false;
          }
      }

      return true;
  }
}
