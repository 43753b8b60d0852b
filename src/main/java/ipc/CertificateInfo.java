/*
 * Immutable holder for the certificate string given to its constructor.
 */
package ipc;

public final class CertificateInfo {
  public final String certificate;

  public CertificateInfo(final String packageName, final String certificate, final boolean validCert) {
      this.certificate = certificate;
  }
}
