package app.text;

/** Base of the AEAD helpers whose work is static (CcmCipher); it holds nothing of its own. */
public class AeadBase {
}
