package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: writes the interface token, transacts on the remote IBinder
 * and reads the exception the other side wrote.
 */
public class BaseProxy implements IInterface {
  private final IBinder remote;
  private final String descriptor;
  private final int flags;

  /**
   * @param flags the flags every transaction is sent with (0 for a call that waits for its reply)
   */
  public BaseProxy(IBinder remote, String descriptor, int flags) {
    this.remote = remote;
    this.descriptor = descriptor;
    this.flags = flags;
  }

  @Override
  public IBinder asBinder() {
    return remote;
  }

  /**
   * A new parcel holding this interface's token, ready for the call's arguments.
   */
  public final Parcel obtainAndWriteInterfaceToken() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  /**
   * Sends data (recycled here) as transaction code and returns the reply, positioned after the
   * exception header; the caller recycles it.
   */
  public final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      remote.transact(code, data, reply, flags);
      reply.readException();
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
    return reply;
  }
}
