/*
 * Binder interface for fetching an Account from another process. asInterface returns the local
 * implementation when the binder lives in this process and otherwise wraps it in
 * IAccountAccessorProxy. The proxy sends transaction 2 and reads an Account from the reply.
 */
package ipc;

import android.accounts.Account;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.BaseStub;
import binder.ParcelHelpers;

public interface IAccountAccessor extends IInterface
{
  abstract class IAccountAccessorStub extends BaseStub implements IAccountAccessor
  {
    protected IAccountAccessorStub()
    {
      super(null);
    }

    public static IAccountAccessor asInterface(final IBinder binder)
    {
      if (binder == null)
      {
        // A null binder gives a null accessor, which AccountResponse.getAccountAccessor passes on.
        return null;
      }
      // Returns an object only when an implementation was attached under this descriptor in the
      // same process; the instanceof check makes any other object fall back to a proxy.
      final IInterface queryLocalInterface =
          binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
      return (queryLocalInterface instanceof IAccountAccessor) ?
          (IAccountAccessor) queryLocalInterface :
          new IAccountAccessorProxy(binder);
    }

    /**
     * Proxy for a remote IAccountAccessor.
     */
    public static final class IAccountAccessorProxy extends BaseProxy implements IAccountAccessor
    {
      public IAccountAccessorProxy(IBinder remote)
      {
        super(remote, "com.google.android.gms.common.internal.IAccountAccessor", 0);
      }

      @Override public final Account getAccount() throws RemoteException
      {
        final Parcel reply = transactAndReadException(2, obtainAndWriteInterfaceToken());
        // The Account is rebuilt from the reply with Account.CREATOR before the reply is recycled.
        final Account account = ParcelHelpers.createParcelable(reply, Account.CREATOR);
        reply.recycle();
        return account;
      }
    }
  }

  Account getAccount() throws RemoteException;
}
