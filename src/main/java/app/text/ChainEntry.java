/*
 * Holds the source of one chain link, in whichever field is set. CertUtil.parseBundle sets either
 * pkcs12 or itemList. The remaining fields stay null unless other code fills them.
 */
package app.text;

/**
 * One entry of a CertChain: a PKCS#12 store (read by Pkcs12Loader or Pkcs12Reader), a list of
 * certificates, a single certificate or a key container.
 */
public class ChainEntry {
    public KeyContainer keyContainer = null;
    public Pkcs12Loader pkcs12 = null;
    public Pkcs12Reader reader = null;
    public ItemList itemList = null;
    public ByteValue byteValue = null;
    public Config config = null;

    /** A certificate with its key set by configuration. */
    public static class Config {
        public ByteValue keyHandler = null;
        public KeyContainer keyList = null;
    }
}
