/*
 * Adds two naming fields, both empty by default, to the inherited certificate.
 */
package app.text;

/**
 * A certificate of a PKCS#12 store with its local key id (alias) and friendly name.
 */
public class KeyEntry extends KeyStoreEntry {
    public String alias = "";
    public String friendlyName = "";
}
