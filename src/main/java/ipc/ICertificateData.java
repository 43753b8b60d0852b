/*
 * Binder interface for a certificate wrapper and a version number, served by CertificateDataStub
 * and called through CertificateDataProxy.
 */
package ipc;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface ICertificateData extends IInterface {
  IObjectWrapper getCertificateData() throws RemoteException;
  int getVersion()  throws RemoteException;
}
