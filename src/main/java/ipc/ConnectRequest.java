/*
 * Carries a client's connection request as a SafeParcelable. The constructor stores each argument
 * as given, and writeToParcel writes the fields inside one object header, each under a fixed field
 * id. version and serviceId are final, while the other fields stay public and mutable, so callers
 * can still adjust them before the object is written.
 */
package ipc;

import android.accounts.Account;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A client's request for a service binder, sent to a GmsServiceBroker.
 */
public class ConnectRequest extends AbstractSafeParcelable {

  /**
   * Android finds this public static field by its exact name when it rebuilds instances from a
   * parcel, so the name and modifiers must stay as they are.
   */
  public static final Parcelable.Creator<ConnectRequest> CREATOR = new ConnectRequestCreator();

  public final int version;
  public final int serviceId;
  public int clientVersion;
  public String callingPackage;
  public IBinder accountAccessor;
  public Scope[] scopes;
  public Bundle extras;
  public Account account;
  public Feature[] features;
  public Feature[] apiFeatures;
  public boolean connectionInfoSupported;

  public ConnectRequest(int version, int serviceId, int clientVersion, String callingPackage,
                        IBinder accountAccessor, Scope[] scopes, Bundle extras, Account account,
                        Feature[] features, Feature[] apiFeatures, boolean connectionInfoSupported) {
    this.version = version;
    this.serviceId = serviceId;
    this.clientVersion = clientVersion;
    this.callingPackage = callingPackage;
    this.accountAccessor = accountAccessor;
    this.scopes = scopes;
    this.extras = extras;
    this.account = account;
    this.features = features;
    this.apiFeatures = apiFeatures;
    this.connectionInfoSupported = connectionInfoSupported;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // beginObjectHeader reserves the header and returns its position, and finishObjectHeader must
    // get that same position back to record the length of everything written in between.
    final int start = SafeParcelWriter.beginObjectHeader(dest);
    SafeParcelWriter.writeInt(dest, 1, version);
    SafeParcelWriter.writeInt(dest, 2, serviceId);
    SafeParcelWriter.writeInt(dest, 3, clientVersion);
    // The reading side matches fields by these ids, so an id must not be reused or renumbered.
    // With the final false argument, a null value is left out of the parcel rather than written as
    // null.
    SafeParcelWriter.writeString(dest, 4, callingPackage, false);
    SafeParcelWriter.writeIBinder(dest, 5, accountAccessor, false);
    SafeParcelWriter.writeTypedArray(dest, 6, scopes, flags, false);
    SafeParcelWriter.writeBundle(dest, 7, extras, false);
    SafeParcelWriter.writeParcelable(dest, 8, account, flags, false);
    SafeParcelWriter.writeTypedArray(dest, 10, features, flags, false);
    SafeParcelWriter.writeTypedArray(dest, 11, apiFeatures, flags, false);
    SafeParcelWriter.writeBoolean(dest, 12, connectionInfoSupported);
    SafeParcelWriter.finishObjectHeader(dest, start);
  }
}
