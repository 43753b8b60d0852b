package common;

/**
 * A question put to a certificate validator: may this package, signed with this certificate, be
 * trusted. Only used as a type.
 */
public final class CertQuery {
}
