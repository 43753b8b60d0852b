package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import wrapper.ObjectWrapper;

public final class CertificateDataProxy extends BaseProxy implements ICertificateData  {
  public CertificateDataProxy(IBinder remote) {
    super(remote, "com.google.android.gms.common.internal.ICertData", 0);
  }

  @Override
  public final ObjectWrapper getCertificateData() throws RemoteException
  {
      Parcel obtain = this.transactAndReadException(1, this.obtainAndWriteInterfaceToken());
      ObjectWrapper wrapper = ObjectWrapper.Stub.asInterface(obtain.readStrongBinder());
      obtain.recycle();
      return wrapper;
  }

  @Override
  public final int getVersion() throws RemoteException
  {
      Parcel obtain = this.transactAndReadException(2, this.obtainAndWriteInterfaceToken());
      int version = obtain.readInt();
      obtain.recycle();
      return version;
  }
}
