package app.text;

import nts.*;

/**
 * Block cipher spec for authenticated encryption with a 128-bit block,
 * a 256-bit key and a 128-bit tag by default.
  */
public class GcmBlockCipher extends CipherSpecBase
{
    /** The initial counter. */
    public long initialCounter = 0L;

    /** Flag passed on to each engine. */
    public Boolean strictMode = false;

    /**
     * Construct a cipher spec with 128-bit block size, 256-bit key size
     * and 128-bit tag size.
     */
    public GcmBlockCipher()
    {
        blockSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 0) };
        keySizes = new KeySizeRange[] { new KeySizeRange(256, 256, 0) };
        macSizes = new KeySizeRange[] { new KeySizeRange(128, 128, 64) };
        keyBits = 256;
        blockBits = 128;
        macBits = 128;
        strictMode = false;
        setTagBits(128);
    }

    public class GcmDecryptor extends KeystreamCipher implements ByteCodec {
        public AeadStream engine = new AeadStream();

        public GcmDecryptor(byte[] initialKey, byte[] initialValue,
            byte[] headerData, int tagBits, long counter,
            boolean strict)
        {
            super(initialValue, 16, 16, 1, 1, 16);
            ivSet = true;
            finished = true;
            engine.initFull(initialKey, initialValue, headerData,
                null, tagBits, counter, true);
            engine.padded = strict;
        }
        /**
         * Process the current key block with the engine and store the
         * result as the new key block.
         * @throws CodecException
         */
        public void nextKeyBlock()
            throws CodecException
        {
            byte[] temp = engine.processData(pending, true);
            engine.encrypt = true;
            pending = temp;
        }
        /**
         * Not supported; always throws.
         * @param data The raw data.
         */
        public void setData(byte[] data)
        {
            throw new LibraryException(ChallengeHelper.xorDecode("", 0, 23, 35));
        }

        /**
         * Initialize the engine with a key, a nonce and the tag size.
         * @param key The key.
         * @param nonce The nonce.
         * @param tagBits The tag size in bits.
         */
        public void setIv(byte[] key, byte[] nonce, int tagBits)
        {
            engine.init(key, nonce, null, tagBits);
        }
        /**
         * Get the data of the cipher implementation.
         * @return The raw data.
         */
        public byte[] getData()
        {
            return engine.iv;
        }

        /**
         * Process the final input bytes.
         *
         * @param bytes The input bytes.
         * @param offset The index of the first byte to process.
         * @param lenOther The number of bytes to process.
         * @return The byte array that contains the final processed data.
         */
        public byte[] doFinal(byte[] bytes, int offset, int lenOther)
        {
            return engine.doFinal(bytes, offset, lenOther);
        }
    }

    public class GcmEncryptor extends BlockFeedbackMode implements ByteCodec {
        public AeadStream engine = new AeadStream();

        public GcmEncryptor(byte[] initialKey, byte[] initialValue,
            byte[] headerData, byte[] inIv,
            long counter, boolean strict)
        {
            super(initialValue, 16, 16, 1, 1, 16);
            ivSet = true;
            finished = true;
            engine.initFull(initialKey, initialValue, headerData,
                inIv, 16, counter, false);
            engine.padded = strict;
        }
        /**
         * Process the current key block with the engine and store the
         * result as the new key block.
         * @throws CodecException
         */
        public void nextBlock()
            throws CodecException
        {
            byte[] temp = engine.processData(pending, false);
            engine.encrypt = false;
            pending = temp;
        }
        /**
         * Set the raw data of the cipher implementation.
         * @param data The raw data.
         */
        public void setData(byte[] data)
        {
            engine.iv = data;
        }

        /**
         * Initialize the engine.
         * @param key
         * @param headerData
         * @param inIv
         * @param tagBits
         */
        public void setup(byte[] key, byte[] headerData, byte[] inIv, int tagBits)
        {
            engine.init(key, headerData, inIv, tagBits);
        }
        /**
         * Get the data of the cipher implementation.
         * @return The raw data.
         */
        public byte[] getData()
        {
            return engine.iv;
        }

        /**
         * Process the final input bytes.
         *
         * @param bytes The input bytes.
         * @param offset The index of the first byte to process.
         * @param lenOther The number of bytes to process.
         * @return The byte array that contains the final processed data.
         */
        public byte[] doFinal(byte[] bytes, int offset, int lenOther)
        {
            return engine.doFinal(bytes, offset, lenOther);
        }
    }
    
    /** Return whether the tag length is 64 or 96 bits. */
    public boolean isValidTagLength(int value)
    {
       return value == 64 || value == 96;
    }

    /**
     * Generate a key of this object's key size.
     * The result is stored inside this object.
     */
    public void generateKey()
    {
        setKey(Bytes.randomBytes(keyBits/8));
    }

    /**
     * Generate a 12-byte IV for the cipher.
     * The result is stored inside this object.
     */
    public void generateIv()
    {
        setIv(Bytes.randomBytes(12));
    }

    public ByteCodec newEngine(byte[] key, byte[] iv, byte[] header)
    {
        return new GcmDecryptor(key, iv, header, tagBits, initialCounter,
            strictMode);
    }

    public ByteCodec newEngineWithAad(byte[] key, byte[] iv, byte[] aad, byte[] newIv)
    {
        return new GcmEncryptor(key, iv, aad, newIv, initialCounter,
            strictMode);
    }
}
