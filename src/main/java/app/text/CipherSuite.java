/*
 * Cipher spec for a 128-bit-block mode with authentication tags, built on AesCipher key expansion.
 * The constructor publishes the allowed key, block and tag sizes and sets the defaults. The two
 * factory methods build the engines. OfbCipher transforms its input and stores the tag read from
 * its CipherState in state.data, which getData returns. CbcCipher transforms its input, reads the
 * tag the same way and throws unless it matches the expected tag byte for byte. Each engine
 * expands its key into round keys once, in its constructor.
 */
package app.text;

import nts.*;

import lombok.SneakyThrows;

/**
 * Cipher spec with two inner {@link ByteCodec} implementations sharing a
 * round-key state: {@link OfbCipher} stores the computed tag after each
 * {@code doFinal}, while {@link CbcCipher} checks the computed tag against
 * the expected one.
 */
public class CipherSuite extends CipherSpecBase {

    public CipherSuite() {
        keySizes = new KeySizeRange[]{ new KeySizeRange(128, 128, 0) };
        blockSizes = new KeySizeRange[]{ new KeySizeRange(128, 256, 8) };
        macSizes = new KeySizeRange[]{ new KeySizeRange(96, 128, 8) };
    
        keyBits = 256;
        blockBits = 128;
        ivBits = 128;
        // doFinal sizes tags as bits / 8, so this default gives 12-byte tags.
        setTagBits(96);
    }

    @Override
    public void generateIv() {
        // Each call sets a new random 12-byte IV.
        setIv(Bytes.randomBytes(12));
    }

    @Override
    public void generateKey() {
        // The key length follows keyBits, so the default is 256 / 8 = 32 random bytes.
        setKey(Bytes.randomBytes(keyBits / 8));
    }

    @Override
    public ByteCodec newEngine(byte[] key, byte[] iv, byte[] data) {
        // tagBits lands in OfbCipher's ivBits field, which sizes the tag it extracts. The spec's
        // ivBits goes to the superclass instead.
        return new OfbCipher(key, iv, data, tagBits, ivBits);
    }

    @Override
    public ByteCodec newEngineWithAad(byte[] key, byte[] iv, byte[] nonce, byte[] tag) {
        // The third argument becomes the key loaded into the state on each transform, and the
        // fourth becomes the tag that doFinal must reproduce.
        return new CbcCipher(key, iv, nonce, tag, tagBits, ivBits);
    }

    public class CbcCipher extends BlockFeedbackMode implements ByteCodec {
        
        public CipherState state = new CipherState();
        public byte[] iv2;
        public byte[] key;
        public byte[] tag;
        public int macBits;
        
        public CbcCipher(byte[] key, byte[] iv2, byte[] key2, byte[] tag, int macBits,int ivBits) {
            super(iv2, 16, 16, 1, 1, ivBits);
            ivSet = true;
            finished = true;
            state.roundKeys = new int[64];
            this.iv2       = iv2;
            this.key       = key2;
            this.tag       = tag;
            this.macBits   = macBits;
            // Round keys are derived once here from the raw key. The bytes in this.key are loaded
            // into the state separately on every transform.
            state.expandedKey  = AesCipher.expandKey(key, 0, key.length, state.roundKeys, new int[64]);
        }
        
        @Override
        public void nextBlock() throws CodecException {
            pending = transform(pending);
        }
    
        public byte[] transform (byte[] input) throws CodecException {
            // When the state's mode is not 2, each call resets the state and reloads the IV and
            // key, so every call starts fresh. In mode 2 the state carries over from the previous
            // call.
            if (state.mode != 2) {
                CipherOps.reset(state);
                CipherOps.loadIv(state, iv2);
                CipherOps.loadKey(state, key);
            }
            byte[] output = new byte[input.length];
            // The output array comes before the input here, the reverse of OfbCipher.transform,
            // and the flag is false.
            CipherOps.process(state, output, input, false);
    
            return output;
        }

        @Override
        public void setData(byte[] dataInBytes) {
            this.tag = dataInBytes;
        }

    
        @Override
        public void setup(byte[] iv, byte[] data, byte[] key, int macBits) {
            // The arguments are remapped: data becomes the per-transform key and key becomes the
            // expected tag.
            this.iv2      = iv;
            this.key = data;
            this.tag      = key;
            this.macBits = macBits;
        }
    
        @Override
        public byte[] getData() {
            return tag;
    
        }
    
        @Override
        @SneakyThrows
        public byte[] doFinal(byte buffer[], int offset, int length) {
           // For example, offset 10 and length 8 on a 16-byte buffer gives 18 > 16, so this
           // throws.
           if (offset + length > buffer.length) {
                throw new Exception(StringTable2.decodeText(58, 58, 62));
            }
    
            // An empty expected tag is rejected only when a nonzero tag length is configured.
            if (this.tag.length <= 0 && macBits != 0) {
                throw new CodedException(StringTable2.decodeText(116, 22, 121));
            }

            String ROSE = StringTable2.decodeText(138, 38, 111);
            // The expected tag must be exactly macBits / 8 bytes long, so 96 bits needs 12 bytes.
            // Any other length fails with error 2001.
            if ((macBits / 8) != this.tag.length) {
                throw new CodedException(2001, ROSE);
            }
            byte output[] = new byte[length];
            System.arraycopy(buffer, offset, output, 0, length);
            output   = transform(output);            
            byte tag[] = new byte[this.tag.length];
            // The computed tag is read from the state after the transform. A mismatch in any byte
            // throws the same error 2001 as a wrong length, and no output is returned.
            CipherOps.extractState(state, tag);
            for (int i = 0; i < this.tag.length; i++) {
                if (tag[i] != this.tag[i]) {
                   throw new CodedException(2001, ROSE);
                }
            }
            return output;
        }
    }

    public class OfbCipher extends KeystreamCipher implements ByteCodec {
        
        public CipherState state = new CipherState();
        public byte[] iv3;
        public byte[] key;
        public int ivBits;
        
        public OfbCipher(byte[] key3, byte[] iv3, byte[] key2, int ivBits, int blockIvBits) {
            super(iv3, 16, 16, 1, 1, blockIvBits);
            ivSet = true;
            finished = true;
            state.roundKeys = new int[64];
            this.iv3          = iv3;
            this.key          = key2;
            this.ivBits       = ivBits;
            state.expandedKey  = AesCipher.expandKey(key3, 0, key3.length, state.roundKeys, new int[64]);
        }
        
        @Override
        public void nextKeyBlock() throws CodecException {
            pending = transform(pending);
        }
    
        /**
         * This does nothing; OfbCipher reads its tag from the state instead.
         */
        @Override
        public void setData(byte[] dataInBytes) {
        }
        
    
        public byte[] transform (byte[] input) throws CodecException {
            
            if (state.mode != 2) {
                CipherOps.reset(state);
                CipherOps.loadIv(state, iv3);
                CipherOps.loadKey(state, key);
            }
            byte[] output = new byte[input.length];
            
            CipherOps.process(state, input, output, true);
    
            return output;
        }
    
        @Override
        public void setIv(byte[] iv, byte[] data, int mac) {
            this.iv3      = iv;
            this.key = data;
            this.ivBits      = mac;
        }
    
        @Override
        public byte[] getData() {
            return state.data;
        }
    
        @Override
        @SneakyThrows
        public byte[] doFinal(byte buffer[], int offset, int length) {
           if (offset + length > buffer.length) {
                throw new Exception(StringTable2.decodeText(0, 58, 50));
            }
    
            byte output[] = new byte[length];
            byte input[] = new byte[length];
            System.arraycopy(buffer, offset, input, 0, length);
            output = transform(input);
            // The tag is ivBits / 8 bytes, so 96 bits gives 12. It is kept in state.data so that
            // getData returns the tag from the latest doFinal.
            byte tmp[] = new byte[ivBits / 8];
            CipherOps.extractState(state, tmp);
            
            state.data = tmp; 
            
            return output;
        }
    }
}
