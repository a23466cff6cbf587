package app.text;

/**
 * The private key of a PKCS#12 key bag, stored without encryption.
 */
public class CallbackRef extends EncryptedContentInfo {
}
