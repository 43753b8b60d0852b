/*
 * Binder interface with one call, verify, taking a CertQuery and an IObjectWrapper and returning a
 * boolean.
 */
package ipc;

import android.os.IInterface;
import android.os.RemoteException;

import common.CertQuery;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface ICertificateValidator extends IInterface {
  boolean verify(CertQuery info, IObjectWrapper data) throws RemoteException;
}
