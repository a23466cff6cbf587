/*
 * Builds a mask of any length by hashing the seed with a four-byte counter 0, 1, 2 and so on, and
 * joining the hashes end to end.
 */
package app.text;

import nts.*;

/**
 * MGF1 mask generation (PKCS #1 v2.2, B.2.1) over a digest, SHA-1 unless init names another.
 */
public class Mgf1Generator {
    public StreamWriter digest = new Sha1Digest();

    public void init(String hash) {
        digest = Bytes.getHash(hash);
    }

    /** The first length bytes of Hash(seed || C) for the counters C = 0, 1, ... */
    public byte[] generateMask(byte[] seed, int length) {
        byte[] mask = new byte[length];
        for (int counter = 0, done = 0; done < length; counter++) {
            digest.reset();
            digest.update(seed, 0, seed.length);
            byte[] block = digest.doFinal(Codec.intToBytes(counter, 4), 0, 4);
            // The last hash is cut short. With 20-byte SHA-1 output and length 50, counters 0, 1
            // and 2 give 20, 20 and 10 bytes; length 0 hashes nothing.
            int n = Math.min(block.length, length - done);
            System.arraycopy(block, 0, mask, done, n);
            done += n;
        }
        return mask;
    }
}
