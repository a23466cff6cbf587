package app.text;

/**
 * One AES-GCM message in progress (CipherSuite, CipherOps): the AES round keys and round count, the
 * hash key, the counter block, the running GHASH, and the tag once finished (data).
 * mode is 0 after reset, 1 once the IV is in, 2 while data goes through, 3 once the tag is out.
 */
public class CipherState {
    public byte[] data;
    public int[] roundKeys;
    public int expandedKey;
    public int mode;
    public byte[] hashKey = new byte[16];
    public byte[] firstCounter = new byte[16];
    public byte[] counter = new byte[16];
    public byte[] keystream = new byte[16];
    public int keystreamPos = 16;
    public byte[] hash = new byte[16];
    public byte[] hashBlock = new byte[16];
    public int hashFill;
    public long aadLength;
    public long dataLength;
}
