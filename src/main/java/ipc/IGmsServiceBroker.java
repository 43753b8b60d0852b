/*
 * Binder interface for requesting a service with a ConnectRequest, implemented by
 * GmsServiceBrokerProxy.
 */
package ipc;

import android.os.IInterface;

import com.google.android.gms.common.internal.IGmsCallbacks;

public interface IGmsServiceBroker extends IInterface{
  void getService(IGmsCallbacks callback, ConnectRequest request);
}
