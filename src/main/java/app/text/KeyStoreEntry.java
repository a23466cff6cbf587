/*
 * certificate stays null until an entry's certificate is set.
 */
package app.text;

/**
 * An entry of a key store, as a certificate path is validated from it: its certificate.
 */
public class KeyStoreEntry {
    public CertificateEntry certificate = null;
}
