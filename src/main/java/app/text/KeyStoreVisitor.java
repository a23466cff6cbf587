/*
 * One callback per certificate entry; implementations receive the values and return nothing.
 */
package app.text;

/**
 * Receives each certificate entry of a key store: encoded data, alias or subject, issuer,
 * serial number or type, and whether a private key goes with it.
 */
public interface KeyStoreVisitor {
    void visit(byte[] data, String alias, String issuer, String serial, boolean hasKey);
}
