/*
 * Client-side proxy for the remote ICertData interface. Each call writes the interface token and
 * sends a transaction through BaseProxy: code 1 for the certificate wrapper, code 2 for the
 * version. It then reads the reply and recycles the reply Parcel before returning.
 */
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class CertificateDataProxy extends BaseProxy implements ICertificateData  {
  public CertificateDataProxy(IBinder remote) {
    super(remote, "com.google.android.gms.common.internal.ICertData", 0);
  }

  @Override
  public final IObjectWrapper getCertificateData() throws RemoteException
  {
      Parcel reply = this.transactAndReadException(1, this.obtainAndWriteInterfaceToken());
      IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
      // The binder has already been read, so the reply can go back to the pool.
      reply.recycle();
      return wrapper;
  }

  @Override
  public final int getVersion() throws RemoteException
  {
      Parcel reply = this.transactAndReadException(2, this.obtainAndWriteInterfaceToken());
      int version = reply.readInt();
      reply.recycle();
      return version;
  }
}
