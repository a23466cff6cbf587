package app.text;

/**
 * One sealed message: its header (record: the key and content algorithms, and the AEAD options
 * AeadCipher reads) and its four parts: the wrapped key, the IV, the cipher text and the tag;
 * aad is additional authenticated data beside the header.
 */
public class CipherParams {
    public EcKeyRecord record = new EcKeyRecord();
    public ByteSink partOne = new ByteSink();
    public ByteSink partTwo = new ByteSink();
    public ByteSink partThree = new ByteSink();
    public ByteSink partFour = new ByteSink();
    public ByteSink aad = new ByteSink();
}
