package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import common.ConnectionStatus;
import safeparcel.BaseSafeParcelable;
import support.ParcelWriter;

/**
 * A parcelable response object for an account query.
 */
public class AccountResponse extends BaseSafeParcelable
{

  public static final Parcelable.Creator<AccountResponse> CREATOR = new AccountResponseCreator();

  /**
   * The version code of this parcelable.
   */
  public final int version;

  /**
   * The account accessor binder.
   */
  public IBinder binder;

  /**
   * The resolution status (if any) associated with this account response.
   */
  public ConnectionStatus resolution;

  public boolean enabled;

  public boolean verified;

  /**
   * Constructor used by parcelable deserialization.
   */
  public AccountResponse(final int version, final IBinder accessor, final ConnectionStatus resolution,
                         final boolean enabled, final boolean verified)
  {
    this.version = version;
    this.binder = accessor;
    this.resolution = resolution;
    this.enabled = enabled;
    this.verified = verified;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    final int start = ParcelWriter.beginObjectHeader(dest, 20293);
    final int version = this.version;
    ParcelWriter.writeHeader(dest, 1, 4);
    dest.writeInt(version);
    ParcelWriter.writeIBinder(dest, 2, binder, false);
    ParcelWriter.writeParcelable(dest, 3, resolution, flags, false);
    final boolean enabled = this.enabled;
    ParcelWriter.writeHeader(dest, 4, 4);
    dest.writeInt((enabled ? 1 : 0));
    final boolean verified = this.verified;
    ParcelWriter.writeHeader(dest, 5, 4);
    dest.writeInt((verified ? 1 : 0));
    ParcelWriter.finishObjectHeader(dest, start);
  }

  /**
   * Gets the account accessor as an IAccountAccessor.
   */
  public IAccountAccessor getAccountAccessor()
  {
    return IAccountAccessor.IAccountAccessorStub.asInterface(binder);
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object)
    {
      return true;
    }
    if (!(object instanceof AccountResponse))
    {
      return false;
    }
    AccountResponse response = (AccountResponse) object;
    return resolution.equals(response.resolution) &&
        getAccountAccessor().equals(response.getAccountAccessor());
  }
}
