package ipc;

import android.os.IInterface;
import android.os.RemoteException;

import common.CertQuery;
import wrapper.ObjectWrapper;

public interface ICertificateValidator extends IInterface {
  boolean verify(CertQuery info, ObjectWrapper data) throws RemoteException;
}
