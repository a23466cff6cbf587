/*
 * Configures a cipher with a 64-bit block and a 128-bit default key. It supplies random key and IV
 * generation, plus encryptor and decryptor factories that refuse to run unless Flags.autoFlush is
 * set.
 */
package app.text;

import nts.*;

public class CipherSpec2 extends BaseCipher2 {

    public CipherSpec2() {
        keySizes = new KeySizeRange[]{new KeySizeRange(Flags.verifyMode ? 8 : 112, 2048, 8)};
        blockSizes = new KeySizeRange[]{new KeySizeRange(8, 2048, 8)};
        blockBits = 64;
        macBits = 64;
        keyBits = 128;
        padding = 1;
    }

    public static void xorWithStream(byte[] target, KeyStream keyStream) {
        // The mask is exactly as long as target, so each byte is XORed in place with the matching
        // keystream byte; the same keystream applied again restores the data.
        byte[] mask = new byte[target.length];
        keyStream.fill(mask);
        for (int i = 0; i < target.length; i++) {
            target[i] = (byte) (target[i] ^ mask[i]);
        }
    }

    @Override
    public void generateIv() {
        // blockBits 64 gives an 8-byte IV, just as generateKey turns keyBits 128 into 16 random
        // bytes.
        setIv(Bytes.randomBytes(blockBits / 8));
    }

    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        try {
            // The CodecException thrown here is caught below and rethrown unchanged.
            if (!Flags.autoFlush) {
                throw new CodecException(LiteralTable.formatTriple19(0, 18, 11));
            }
            return new BlockCipherStream(key, iv, mode, padding);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    @Override
    public void generateKey() {
        setKey(Bytes.randomBytes(keyBits / 8));
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        try {
            if (!Flags.autoFlush) {
                throw new CodecException(LiteralTable.formatTriple19(18, 18, 71));
            }
            return new HashBlockCipher(key, iv, mode, padding);
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable th) throws T {
        throw (T) th;
    }
}
