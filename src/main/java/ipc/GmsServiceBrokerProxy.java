/*
 * Client proxy for the remote IGmsServiceBroker. getService puts the interface token, the
 * callback's binder and the ConnectRequest into a Parcel and sends transaction 46 to the held
 * binder. Any exception is rethrown through rethrow without being wrapped, because the interface
 * method declares none.
 */
package ipc;

import android.os.IBinder;
import android.os.Parcel;

import binder.BaseStub;
import com.google.android.gms.common.internal.IGmsCallbacks;

public final class GmsServiceBrokerProxy implements IGmsServiceBroker {
  public final IBinder binder;

  public GmsServiceBrokerProxy(IBinder remote) {
    this.binder = remote;
  }

  @Override public final IBinder asBinder() {
    return this.binder;
  }

  @Override public final void getService(IGmsCallbacks callback, ConnectRequest request) {
    try {
        final Parcel parcel = Parcel.obtain();
        final Parcel reply = Parcel.obtain();
        try {
            parcel.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            // The callback must be a BaseStub; any other IGmsCallbacks implementation fails this
            // cast.
            parcel.writeStrongBinder((BaseStub) callback);
            // The 1 marks a non-null parcelable, which the receiving side reads before the
            // request's own data.
            parcel.writeInt(1);
            request.writeToParcel(parcel, 0);
            this.binder.transact(46, parcel, reply, 0);
            // Rethrows an exception the remote side recorded in the reply.
            reply.readException();
        }
        finally {
            // Done in finally, so both parcels return to the pool even when transact or
            // readException throws.
            reply.recycle();
            parcel.recycle();
        }
    }
    catch (Throwable thrown) {
        throw rethrow(thrown);
    }
  }

  // Rethrows checked exceptions such as RemoteException without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original Throwable is thrown unchanged; the RuntimeException
    // return type only lets callers write throw rethrow(...).
    throw (T) thrown;
  }
}
