/*
 * Carries the result of an account query across Binder in the SafeParcelable format. writeToParcel
 * writes fields 1 to 5 (version, accessor binder, resolution, enabled, verified), and the
 * AccountResponseCreator held in CREATOR reads them back into the constructor. The raw binder is
 * stored as it is and turned into an IAccountAccessor only when getAccountAccessor is called.
 */
package ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A parcelable response object for an account query.
 */
public class AccountResponse extends AbstractSafeParcelable
{

  /**
   * Parcel unmarshalling looks up this public static field; the creator's field ids must stay in
   * step with those written in writeToParcel.
   */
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
  public ConnectionResult resolution;

  public boolean enabled;

  public boolean verified;

  /**
   * Constructor used by parcelable deserialization.
   */
  public AccountResponse(final int version, final IBinder accessor, final ConnectionResult resolution,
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
    // The header is reserved first and filled in with the object's length by finishObjectHeader,
    // so a reader knows where this object ends and can skip fields it does not know.
    final int start = SafeParcelWriter.beginObjectHeader(dest);
    final int version = this.version;
    SafeParcelWriter.writeInt(dest, 1, version);
    // With the last argument false, a null binder or resolution is left out of the parcel, and the
    // creator then keeps its null default.
    SafeParcelWriter.writeIBinder(dest, 2, binder, false);
    SafeParcelWriter.writeParcelable(dest, 3, resolution, flags, false);
    final boolean enabled = this.enabled;
    SafeParcelWriter.writeBoolean(dest, 4, enabled);
    final boolean verified = this.verified;
    SafeParcelWriter.writeBoolean(dest, 5, verified);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }

  /**
   * Gets the account accessor as an IAccountAccessor.
   */
  public IAccountAccessor getAccountAccessor()
  {
    // Returns null when binder is null, since asInterface maps a null binder to null.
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
    // Only resolution and the accessors are compared, each tolerating null through
    // ObjectUtils.equal; version and both flags play no part.
    return ObjectUtils.equal(resolution, response.resolution) &&
        ObjectUtils.equal(getAccountAccessor(), response.getAccountAccessor());
  }
}
