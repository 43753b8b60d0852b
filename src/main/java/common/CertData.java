package common;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Arrays;

import ipc.CertificateDataStub;

/**
 * A signing certificate served over binder: its bytes, wrapped, and its version, the hash of those
 * bytes.
 */
public class CertData extends CertificateDataStub {
  public final int version;
  private final byte[] certificate;

  public CertData(byte[] certificate) {
    this.certificate = certificate;
    this.version = Arrays.hashCode(certificate);
  }

  @Override
  public IObjectWrapper getCertificateData() {
    return ObjectWrapper.wrap(certificate);
  }

  @Override
  public int getVersion() {
    return version;
  }
}
