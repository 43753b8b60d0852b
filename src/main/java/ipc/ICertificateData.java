package ipc;

import android.os.IInterface;
import android.os.RemoteException;

import wrapper.ObjectWrapper;

public interface ICertificateData extends IInterface {
  ObjectWrapper getCertificateData() throws RemoteException;
  int getVersion()  throws RemoteException;
}
