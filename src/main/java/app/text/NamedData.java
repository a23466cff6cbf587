/*
 * Keyed hash. init turns the key into inner and outer pads, reset primes the digest with the inner
 * pad, update feeds the message, and digest hashes the outer pad followed by the inner result.
 */
package app.text;

import nts.*;

/**
 * HMAC (RFC 2104) over the digest that EngineFactory names: the key is set by the constructor or by
 * init; doFinal gives the tag.
 */
public class NamedData extends BlockCipher {
    public StreamWriter digest;
    public int blockLength = 64;
    public byte[] innerPad;
    public byte[] outerPad;

    public NamedData(String digestName, byte[] key) {
        digest = Bytes.getHash(digestName);
        outputBits = digest.outputBits;
        // The pad length is the digest's block size: 128 bytes for the 64-bit SHA-2 core and 64
        // for every other digest.
        blockLength = digest instanceof LongStateBase ? 128 : 64;
        if (key != null) {
            init(key);
        }
    }

    @Override
    public void init(byte[] key) {
        // A key longer than a block is hashed first; a shorter one is zero-padded by the loop
        // below.
        if (key.length > blockLength) {
            key = digest.hash(key);
        }
        innerPad = new byte[blockLength];
        outerPad = new byte[blockLength];
        for (int i = 0; i < blockLength; i++) {
            byte k = i < key.length ? key[i] : 0;
            innerPad[i] = (byte) (k ^ 0x36);
            outerPad[i] = (byte) (k ^ 0x5c);
        }
        reset();
    }

    @Override
    public void update(byte[] input, int offset, int length) {
        digest.update(input, offset, length);
    }

    @Override
    public byte[] digest() {
        byte[] inner = digest.digest();
        digest.reset();
        digest.update(outerPad, 0, blockLength);
        output = digest.doFinal(inner, 0, inner.length);
        // Re-primes the digest with the inner pad, so the next message under the same key can be
        // fed at once.
        reset();
        return output;
    }

    /** Starts a new message under the current key. */
    @Override
    public void reset() {
        digest.reset();
        // Until a key is set the pads are null, and the digest runs as a plain hash.
        if (innerPad != null) {
            digest.update(innerPad, 0, blockLength);
        }
    }
}
