/*
 * Wraps javax.crypto Cipher and KeyGenerator behind the CipherEngine2 interface. The constructor
 * matches the upper-cased algorithm name to pick key, block and IV sizes and default mode and
 * padding codes. generateKey and generateIv then fill the key and IV through setKey and setIv.
 * createEncryptor and createDecryptor pass the current mode, padding, IV size, name and provider
 * to inner classes. Each inner class builds an "algorithm/mode/padding" transformation string and
 * creates its Cipher lazily on the first transform or doFinal call.
 */
package app.text;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BlockCipherAlgorithm extends CipherEngine2 {
    public String algorithm;
    public KeyGenerator keyGenerator = null;
    public String provider;

    /**
     * The name is upper-cased before matching, so callers may pass any case. A name that matches
     * neither branch sets only algorithm and provider here; sizes, mode and padding keep whatever
     * values the superclass leaves.
     */
    public BlockCipherAlgorithm(String algorithm, String provider) {
        String upperCase = algorithm.toUpperCase();
        this.algorithm = upperCase;
        this.provider = provider;
        if (upperCase.equals(IntFormatter2.stringifyInts(188, 3, 31))) {
            this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 256, 64)};
            this.blockSizes = new KeySizeRange[]{new KeySizeRange(128, 128, 0)};
            this.blockBits = 128;
            this.ivBits = 128;
            this.keyBits = 256;
            this.mode = 1;
            this.padding = 1;
        } else if (this.algorithm.equals(IntFormatter2.stringifyInts(191, 4, 28)) || this.algorithm.equals(IntFormatter2.stringifyInts(195, 9, 6))) {
            this.algorithm = IntFormatter2.stringifyInts(204, 6, 49);
            this.keySizes = new KeySizeRange[]{new KeySizeRange(128, 192, 64)};
            this.keyBits = 128;
            this.blockBits = 64;
            this.ivBits = 64;
        }
    }

    /**
     * Codes 1, 4 and 5 each give a fixed padding name. Code 2 gives one of two names, depending on
     * whether a provider was given. Code 3 throws CodecException, which the catch rethrows
     * unchanged through sneakyThrow. Any other code gives an empty string.
     */
    public static String getPaddingName(int i, String str) {
        try {
            if (i == 1) {
                return IntFormatter2.stringifyInts(228, 9, 50);
            }
            if (i != 2) {
                if (i == 3) {
                    throw new CodecException(IntFormatter2.stringifyInts(290, 21, 49));
                }
                if (i != 4) {
                    return i != 5 ? "" : IntFormatter2.stringifyInts(261, 17, 77);
                }
                return IntFormatter2.stringifyInts(278, 12, 22);
            } else if (str == null) {
                return IntFormatter2.stringifyInts(237, 12, 12);
            } else {
                return IntFormatter2.stringifyInts(249, 12, 124);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Codes 1 to 6 each give a fixed mode name. Any other code gives an empty string, which leaves
     * an empty segment between the slashes of the transformation.
     */
    public static String getModeName(int i) {
        switch (i) {
            case 1:
                return IntFormatter2.stringifyInts(210, 3, 101);
            case 2:
                return IntFormatter2.stringifyInts(213, 3, 101);
            case 3:
                return IntFormatter2.stringifyInts(216, 3, 50);
            case 4:
                return IntFormatter2.stringifyInts(219, 3, 17);
            case 5:
                return IntFormatter2.stringifyInts(222, 3, 11);
            case 6:
                return IntFormatter2.stringifyInts(225, 3, 74);
            default:
                return "";
        }
    }

    /**
     * The IV length comes from blockBits, not ivBits; the two are equal in both configured
     * branches.
     */
    @Override
    public void generateIv() {
        // The IV is one block: 128 block bits give a 16-byte IV.
        setIv(SecureRandomSource.randomBytes(this.blockBits / 8));
    }

    /**
     * The key and iv arrays go to the Decryptor as they are, and are only read when it first
     * creates its Cipher.
     */
    @Override
    public Transformer createDecryptor(byte[] key, byte[] iv) {
        return new Decryptor(key, iv, this.mode, this.padding, this.ivBits, this.algorithm, this.provider);
    }

    /**
     * The KeyGenerator is built and initialised with keyBits only on the first call and reused
     * afterwards, so changing keyBits later does not change the key size. A lookup failure becomes
     * a CodecException carrying only the original message; an unsupported size from init leaves
     * unwrapped through sneakyThrow.
     */
    @Override
    public void generateKey() {
        try {
            if (this.keyGenerator == null) {
                try {
                    String str = this.provider;
                    if (str != null) {
                        this.keyGenerator = KeyGenerator.getInstance(this.algorithm, str);
                    } else {
                        this.keyGenerator = KeyGenerator.getInstance(this.algorithm);
                    }
                } catch (Exception e) {
                    throw new CodecException(e.getMessage());
                }
                this.keyGenerator.init(this.keyBits);
            }
            setKey(this.keyGenerator.generateKey().getEncoded());
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public Transformer createEncryptor(byte[] key, byte[] iv) {
        return new Encryptor(key, iv, this.mode, this.padding, this.ivBits, this.algorithm, this.provider);
    }

    /**
     * Encrypts through a JCE Cipher rather than producing its own keystream; the super call fixes
     * both size arguments at 16.
     */
    public class Encryptor extends KeystreamCipher {
        public String algorithm;
        public Cipher cipher = null;
        public byte[] keyBytes;
        public String provider;
        public String transformation;

        @Override
        public void nextKeyBlock() {
            // If the parent asks for a keystream block, this throws EngineException, since all
            // output here comes from the Cipher object.
            throw new EngineException(IntFormatter2.stringifyInts(311, 29, 113));
        }

        public Encryptor(byte[] key, byte[] iv, int mode, int padding, int ivBits, String algorithm, String provider) {
            super(iv, 16, 16, mode, padding, ivBits);
            this.algorithm = algorithm;
            // Padding code 3 makes this constructor throw, because getPaddingName throws while the
            // string is built.
            this.transformation = StringBuilderUtil.concatToBuilder(algorithm, "/").append(BlockCipherAlgorithm.getModeName(mode)).append("/").append(BlockCipherAlgorithm.getPaddingName(padding, provider)).toString();
            this.keyBytes = key;
            this.provider = provider;
        }

        @Override
        public int transform(byte[] in, int inOff, int len, byte[] out, int outOff) {
            initCipher();
            // update may buffer a partial block and return null, in which case nothing was written
            // and 0 is reported. The caller must size out from outOff for the full returned length.
            in = this.cipher.update(in, inOff, len);
            if (in == null) {
                return 0;
            }
            System.arraycopy(in, 0, out, outOff, in.length);
            return in.length;
        }

        @Override
        public byte[] doFinal(byte[] in, int offset, int len) {
            try {
                initCipher();
                return this.cipher.doFinal(in, offset, len);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Lazily creates the cipher in encrypt mode
        public final void initCipher() {
            try {
                // This null check is the only guard, so the transformation, key and IV are read
                // once; later changes to keyBytes or iv have no effect.
                if (this.cipher != null) {
                    return;
                }
                if (this.provider != null) {
                    this.cipher = Cipher.getInstance(this.transformation, this.provider);
                } else {
                    this.cipher = Cipher.getInstance(this.transformation);
                }
                // Mode code 2 gets no IV; every other mode needs this.iv to match the block size, or
                // init fails.
                this.cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(this.keyBytes, this.algorithm), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Mirrors Encryptor but initialises in DECRYPT_MODE. It must receive the same key, IV, mode
     * code and padding code that were used to encrypt the data.
     */
    public class Decryptor extends BlockFeedbackMode {
        public String algorithm;
        public Cipher cipher = null;
        public byte[] keyBytes;
        public String provider;
        public String transformation;

        public Decryptor(byte[] key, byte[] iv, int mode, int padding, int ivBits, String algorithm, String provider) {
            super(iv, 16, 16, mode, padding, ivBits);
            this.algorithm = algorithm;
            this.transformation = StringBuilderUtil.concatToBuilder(algorithm, "/").append(BlockCipherAlgorithm.getModeName(mode)).append("/").append(BlockCipherAlgorithm.getPaddingName(padding, provider)).toString();
            this.keyBytes = key;
            this.provider = provider;
        }

        @Override
        public void nextBlock() {
            // As in Encryptor, this hook only throws; all blocks are produced by the Cipher.
            throw new EngineException(IntFormatter2.stringifyInts(340, 29, 100));
        }

        @Override
        public int transform(byte[] in, int inOff, int len, byte[] out, int outOff) {
            initCipher();
            in = this.cipher.update(in, inOff, len);
            if (in == null) {
                return 0;
            }
            System.arraycopy(in, 0, out, outOff, in.length);
            return in.length;
        }

        @Override
        public byte[] doFinal(byte[] in, int offset, int len) {
            try {
                initCipher();
                return this.cipher.doFinal(in, offset, len);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        // Lazily creates the cipher in decrypt mode
        public final void initCipher() {
            try {
                if (this.cipher != null) {
                    return;
                }
                if (this.provider != null) {
                    this.cipher = Cipher.getInstance(this.transformation, this.provider);
                } else {
                    this.cipher = Cipher.getInstance(this.transformation);
                }
                // The IV rule matches the encryptor's, so both sides must use the same mode code.
                this.cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(this.keyBytes, this.algorithm), this.mode == 2 ? null : new IvParameterSpec(this.iv));
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without wrapping or declaring it. The
     * RuntimeException return type lets callers write throw sneakyThrow(e), so the compiler treats
     * that path as ending.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ((Throwable) ex);
    }
}
