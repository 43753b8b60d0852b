package ipc;

import android.os.IInterface;

public interface IGmsServiceBroker extends IInterface{
  void getService(com.google.android.gms.common.internal.d_2 callback, ConnectRequest request);
}
