package binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of a binder interface: a Binder that checks the caller's interface token and hands
 * each call to dispatchTransaction. A null descriptor accepts any token.
 */
public abstract class BaseStub extends Binder implements IInterface {

  public BaseStub(String descriptor) {
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    if (code > LAST_CALL_TRANSACTION) {
      if (super.onTransact(code, data, reply, flags)) {
        return true;
      }
    } else {
      String descriptor = getInterfaceDescriptor();
      if (descriptor != null) {
        data.enforceInterface(descriptor);
      }
    }
    return dispatchTransaction(code, data, reply, flags);
  }

  /**
   * Handles one call; returns false for a code this interface does not know.
   */
  public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException;
}
