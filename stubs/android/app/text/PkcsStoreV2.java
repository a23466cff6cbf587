package app.text;

/**
 * Stand-in for the token-backed stores (types 11 and 12), which need a device: a store with no entries.
 */
public class PkcsStoreV2 extends CertKeyStore {
}
