/*
 * Tests the parcel and binder types of the ipc package under Robolectric. Parcelables are written
 * and read back through roundTrip, proxies call a local stub through its binder, a redirect click
 * is checked, and ObjectUtils compares and describes values. Server plays the stub side of binder
 * calls. Its dispatchTransaction records the last transaction code and, for code 46, the callback
 * binder and request it received, so tests can assert what a proxy sent.
 */
package ipc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.zzb;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import binder.BaseStub;
import common.CertData;

@RunWith(RobolectricTestRunner.class)
public class IpcTest {

  /** Serves getAccount (code 2) and records a getService call (code 46). */
  static class Server extends BaseStub implements IAccountAccessor, IGmsCallbacks {
    /**
     * Returned both directly and through transaction 2.
     */
    final Account account = new Account("ana", "com.example");
    /**
     * Set by every transaction; callback and request are set only by code 46.
     */
    int code;
    IBinder callback;
    ConnectRequest request;

    /**
     * The descriptor goes unchanged to BaseStub; one test passes null for a Server used only as a
     * callback binder.
     */
    Server(String descriptor) {
      super(descriptor);
    }

    @Override public Account getAccount() {
      return account;
    }

    /**
     * The callbacks are left empty; only dispatchTransaction matters to these tests.
     */
    @Override public void onPostInitComplete(int status, IBinder service, Bundle extras) {
    }

    @Override public void zza(int status, Bundle extras) {
    }

    @Override public void zza(int status, IBinder service, zzb info) {
    }

    @Override public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
      this.code = code;
      // Every reply begins with the no-exception marker, which a proxy reads before any result.
      reply.writeNoException();
      if (code == 2) {
        // The 1 before the account marks a present parcelable, ahead of its fields.
        reply.writeInt(1);
        account.writeToParcel(reply, 0);
      } else if (code == 46) {
        callback = data.readStrongBinder();
        // A leading 0 means no request; otherwise the request's fields follow, by the same marker
        // convention.
        request = data.readInt() == 0 ? null : ConnectRequest.CREATOR.createFromParcel(data);
      }
      // Every code is reported as handled, and unknown codes get a reply holding only the marker.
      return true;
    }
  }

  private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    value.writeToParcel(parcel, 0);
    // Rewinding is needed so reading starts at what was just written.
    parcel.setDataPosition(0);
    T read = creator.createFromParcel(parcel);
    parcel.recycle();
    return read;
  }

  @Test public void safeParcelablesReadBackEqual() {
    Server accessor = new Server("com.google.android.gms.common.internal.IAccountAccessor");
    AccountResponse response = new AccountResponse(1, accessor, new ConnectionResult(4), true, false);
    AccountResponse readResponse = roundTrip(response, AccountResponse.CREATOR);
    assertEquals(response, readResponse);
    assertTrue(readResponse.enabled);
    assertFalse(readResponse.verified);

    Bundle extras = new Bundle();
    extras.putString("key", "value");
    Feature feature = new Feature("maps", 3);
    ServiceInfoParcel info = roundTrip(new ServiceInfoParcel(extras, new Feature[] {feature}), ServiceInfoParcel.CREATOR);
    assertEquals("value", info.bundle.getString("key"));
    assertArrayEquals(new Feature[] {feature}, info.features);

    Scope scope = new Scope("email");
    ConnectRequest request = roundTrip(new ConnectRequest(4, 93, 7, "com.example", accessor,
        new Scope[] {scope}, extras, accessor.account, new Feature[] {feature}, null, true), ConnectRequest.CREATOR);
    assertEquals(93, request.serviceId);
    assertEquals(7, request.clientVersion);
    assertEquals("com.example", request.callingPackage);
    // assertSame holds because, in one process, a local binder written to a parcel reads back as
    // the same object.
    assertSame(accessor, request.accountAccessor);
    assertArrayEquals(new Scope[] {scope}, request.scopes);
    assertEquals("value", request.extras.getString("key"));
    assertEquals(accessor.account, request.account);
    assertArrayEquals(new Feature[] {feature}, request.features);
    assertTrue(request.connectionInfoSupported);
  }

  @Test public void proxiesCallStubsThroughTheirBinder() throws Exception {
    byte[] certificate = {1, 2, 3};
    CertificateDataProxy certificates = new CertificateDataProxy(new CertData(certificate));
    // The version is the array hash of the bytes; for {1, 2, 3} that is ((31 + 1) * 31 + 2) * 31 +
    // 3 = 30817.
    assertEquals(Arrays.hashCode(certificate), certificates.getVersion());
    assertArrayEquals(certificate, (byte[]) ObjectWrapper.unwrap(certificates.getCertificateData()));

    Server accessor = new Server("com.google.android.gms.common.internal.IAccountAccessor");
    // The proxy reaches the stub through transaction 2 and builds the account from the reply.
    assertEquals(accessor.account,
        new IAccountAccessor.IAccountAccessorStub.IAccountAccessorProxy(accessor).getAccount());
  }

  @Test public void brokerProxySendsGetService() {
    Server broker = new Server("com.google.android.gms.common.internal.IGmsServiceBroker");
    // The callback Server has no descriptor; only its identity as a binder is checked.
    Server callbacks = new Server(null);
    new GmsServiceBrokerProxy(broker).getService(callbacks,
        new ConnectRequest(4, 93, 7, "com.example", null, null, null, null, null, null, false));
    // 46 is the transaction code the proxy uses for getService.
    assertEquals(46, broker.code);
    assertSame(callbacks, broker.callback);
    assertEquals(93, broker.request.serviceId);
    assertEquals("com.example", broker.request.callingPackage);
  }

  @Test public void redirectStartsItsIntentForResultAndDismisses() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("fix").show();
    new RedirectRequest(new Intent("com.example.RESOLVE"), activity, 7).onClick(dialog, 0);
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("com.example.RESOLVE", started.intent.getAction());
    assertEquals(7, started.requestCode);
    assertFalse(dialog.isShowing());
  }

  @Test public void objectUtilsCompareAndDescribe() {
    assertTrue(ObjectUtils.equal(null, null));
    // new String forces a distinct object, so the check is equals rather than identity.
    assertTrue(ObjectUtils.equal("a", new String("a")));
    assertFalse(ObjectUtils.equal("a", null));
    // The text starts with the simple class name of the first argument, then lists fields in the
    // order they were added.
    assertEquals("Integer{id=7, name=x}",
        new ObjectUtils.ToStringHelper(7, null).addField("id", 7).addField("name", "x").toString());
  }
}
