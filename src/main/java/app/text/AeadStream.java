/*
 * Encrypts or decrypts data while computing an authentication tag in the manner of Poly1305 joined
 * with a keystream cipher. processData keys the keystream cipher in mac from key, nonce and
 * counter, and takes the accumulator's r and s from its first 64 output bytes. It then absorbs the
 * AAD and transforms the data in place, feeding the ciphertext to the accumulator. doFinal runs
 * processData on one slice, appends padding and the two lengths, and finishes the tag; it then
 * checks the tag against iv or writes it into iv. The state field links these steps, and doFinal
 * ends by setting it to 0 so the next call sets up the keys again.
 */
package app.text;

public class AeadStream {
    public KeystreamCipher2 mac = new KeystreamCipher2();

    public PolyAccumulator accumulator = new PolyAccumulator();

    /**
     * 0 means key setup is due, 1 means the AAD has been absorbed and 2 means data may be
     * processed; processData moves it from 0 to 2 and doFinal resets it to 0.
     */
    public int state = 0;

    /**
     * Total data bytes passed through processData since the last setup; doFinal pads to a multiple
     * of 16 from it and writes it into the length block.
     */
    public long dataLength = 0;

    public boolean encrypt = true;

    /**
     * On decryption holds the expected tag; on encryption doFinal copies the computed tag into it.
     */
    public byte[] iv = new byte[16];

    public int tagBits = 128;

    public byte[] aad = null;

    public byte[] nonce = null;

    public byte[] key = null;

    public long counter = 0;

    /**
     * When true, neither the AAD nor the data is zero-padded to 16 bytes and doFinal appends no
     * length block.
     */
    public boolean padded = false;

    public AeadStream() {
        super();
        this.mac.reset();
        this.accumulator.reset();
        this.state = 0;
        this.dataLength = 0;
        this.encrypt = true;
        this.iv = new byte[16];
        this.tagBits = 128;
        this.aad = null;
        this.nonce = null;
        this.key = null;
        this.counter = 0;
        this.padded = false;
    }

    /**
     * Writes value into b[0..7] little-endian, low 32 bits first; e.g. 0x0102 gives b[0]=0x02,
     * b[1]=0x01 and zeros after. Callers pass a block of at least 8 bytes.
     */
    public static void putLongLE(byte[] b, long value) {
        int hi = (int) (value >> 32);
        if (b == null || b.length < 8) {
            b = new byte[8];
        }
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >> (i * 8));
        }
        for (int j = 0; j < 4; j++) {
            b[j + 4] = (byte) (hi >> (j * 8));
        }
    }

    /**
     * Keeps the current key, counter and direction; resetting state to 0 makes the next
     * processData redo key setup with the new nonce and AAD.
     */
    public void init(byte[] nonce, byte[] aad, byte[] iv, int macSize) {
        this.nonce = nonce;
        this.aad = aad;
        this.iv = iv;
        this.tagBits = macSize;
        this.mac.reset();
        this.accumulator.reset();
        this.dataLength = 0;
        this.state = 0;
    }

    /**
     * Sets every input that key setup reads, so it must run before the first processData or
     * doFinal.
     */
    public void initFull(
            byte[] key,
            byte[] nonce,
            byte[] aad,
            byte[] iv,
            int macSize,
            long counter,
            boolean encrypt) {
        this.key = key;
        this.nonce = nonce;
        this.aad = aad;
        this.iv = iv;
        this.tagBits = macSize;
        this.counter = counter;
        this.encrypt = encrypt;
        this.mac.reset();
        this.accumulator.reset();
        this.dataLength = 0;
        this.state = 0;
    }

    public byte[] doFinal(byte[] datas, int offset, int len) {
        byte[] temp;
        boolean encrypting;
        try {
            temp = this.iv;
            encrypting = this.encrypt;
            // arraycopy rejects a negative offset or length by itself; this check covers a slice
            // that runs past the end of datas.
            if ((offset + len) > datas.length) {
                throw new Exception(AeadMessages.get(18, 58, 125));
            }
            // The slice is copied so the caller's array is left as it was, then processed in one
            // piece; the result replaces datas and is returned.
            byte[] block = new byte[len];
            System.arraycopy(datas, offset, block, 0, len);
            datas = processData(block, encrypting);
            if (this.state != 2) {
                throw new CodecException(AeadMessages.get(76, 17, 55));
            }
            // Pads the data to a 16-byte boundary with zeros, e.g. 20 data bytes leave rem 4 and
            // add 12 zeros; then the AAD length and the data length follow as two 8-byte
            // little-endian numbers.
            if (!this.padded) {
                byte[] len_block = new byte[8];
                int rem = (int) (this.dataLength % 16);
                if (rem > 0) {
                    int npad = 16 - rem;
                    byte[] pad = new byte[npad];
                    this.accumulator.update(pad, 0, npad);
                }
                putLongLE(len_block, this.aad.length);
                this.accumulator.update(len_block, 0, 8);
                putLongLE(len_block, this.dataLength);
                this.accumulator.update(len_block, 0, 8);
            }
            PolyAccumulator pos = this.accumulator;
            // A partly filled block is closed by a single 1 byte and zeros up to 16 bytes before
            // the last reduction, so a short final block differs from one padded with zeros.
            if (pos.position > 0) {
                pos.buffer[pos.position++] = (byte) 1;
                for (int p = pos.position; p < 16; p++) {
                    pos.buffer[p] = (byte) 0;
                }
                pos.reduce(pos.buffer, 16, 0, 0, pos);
            }
            // conditionally replace h by h + 5 depending on the carry out of bit 130, then add s
            long f = (((long) pos.h[0]) & 4294967295L) + 5;
            long f2 = (((long) pos.h[1]) & 4294967295L) + (f >> 32);
            long f3 = (((long) pos.h[2]) & 4294967295L) + (f2 >> 32);
            long f4 = (((long) pos.h[3]) & 4294967295L) + (f3 >> 32);
            int nmask = 0 - (pos.h[4] + (int) (f4 >> 32) >> 2);
            pos.h[0] = (((int) f) & nmask) | (pos.h[0] & (~nmask));
            pos.h[1] = (pos.h[1] & (~nmask)) | (((int) f2) & nmask);
            pos.h[2] = (pos.h[2] & (~nmask)) | (((int) f3) & nmask);
            pos.h[3] = (pos.h[3] & (~nmask)) | (((int) f4) & nmask);
            // Adds s word by word with carries; the carry out of h[3] is dropped, so the tag is (h
            // + s) mod 2^128 and h[4] is not needed.
            long h = (((long) pos.h[0]) & 4294967295L) + (((long) pos.s[0]) & 4294967295L);
            pos.h[0] = (int) h;
            long h2 = (h >> 32) + (((long) pos.h[1]) & 4294967295L) + (((long) pos.s[1]) & 4294967295L);
            pos.h[1] = (int) h2;
            long h3 = (h2 >> 32) + (((long) pos.h[2]) & 4294967295L) + (((long) pos.s[2]) & 4294967295L);
            pos.h[2] = (int) h3;
            pos.h[3] =
                    (int) ((h3 >> 32) + (((long) pos.h[3]) & 4294967295L) + (((long) pos.s[3]) & 4294967295L));
            // Serializes h[0]..h[3] little-endian, four bytes each; e.g. h[0]=0x11223344 gives
            // bytes 44 33 22 11.
            byte[] mac2 = new byte[16];
            int i = 0;
            int j = 0;
            while (j < 16) {
                int j2 = j + 1;
                mac2[j] = (byte) (pos.h[i] & 255);
                int j3 = j2 + 1;
                mac2[j2] = (byte) ((pos.h[i] >> 8) & 255);
                int j4 = j3 + 1;
                mac2[j3] = (byte) ((pos.h[i] >> 16) & 255);
                j = j4 + 1;
                mac2[j4] = (byte) ((pos.h[i] >> 24) & 255);
                i++;
            }
            pos.tag = mac2;
            // Decryption fails with a CodecException when no expected tag is set, and with a
            // CodedException of code 2001 when the expected tag differs from the computed one.
            if (!encrypting) {
                if (temp == null || temp.length == 0) {
                    throw new CodecException(AeadMessages.get(93, 15, 84));
                } else if (!Codec.bytesEqual(temp, pos.getTag())) {
                    throw new CodedException(2001, AeadMessages.get(108, 38, 50));
                }
            } else {
                // Copies the first tagBits/8 bytes of the 16-byte tag, so tagBits must be a
                // multiple of 8 no larger than 128 and iv at least that long.
                if (this.iv == null) {
                    this.iv = new byte[this.tagBits / 8];
                }
                System.arraycopy(pos.getTag(), 0, this.iv, 0, this.tagBits / 8);
            }
            this.state = 0;
            return datas;
        } catch (Throwable th) {
            // Every failure, checked or not, leaves the method unchanged through sneakyThrow.
            throw sneakyThrow(th);
        }
    }

    public final byte[] processData(byte[] data, boolean encrypt) throws CodecException {
        // Setup runs whenever data is not yet ready, which is the case after construction, init,
        // initFull or doFinal.
        if (this.state != 2) {
            byte[] key = this.key;
            byte[] nonce = this.nonce;
            long counter = this.counter;
            byte[] initBuffer = new byte[64];
            // The keystream output over 64 zero bytes gives r from bytes 0..15 and s from bytes
            // 16..31; the rest is discarded, so the data uses the keystream that follows these 64
            // bytes.
            this.mac.initialize(key, nonce, counter);
            this.mac.processBytes(initBuffer);
            this.accumulator.absorb(initBuffer, 0, 16, this.accumulator.r);
            this.accumulator.absorb(initBuffer, 16, 16, this.accumulator.s);
            int[] iArr = this.accumulator.r;
            // Masks r so that each word loses its top four bits, and words 1 to 3 also lose their
            // two low bits.
            iArr[0] = iArr[0] & 268435455;
            int[] iArr2 = this.accumulator.r;
            iArr2[1] = iArr2[1] & 268435452;
            int[] iArr3 = this.accumulator.r;
            iArr3[2] = iArr3[2] & 268435452;
            int[] iArr4 = this.accumulator.r;
            iArr4[3] = iArr4[3] & 268435452;
            this.state = 0;
            byte[] bArr = this.aad;
            int rem = bArr.length % 16;
            // aad must be non-null; an AAD of 20 bytes is followed by 12 zero bytes unless padded
            // is set.
            this.accumulator.update(bArr, 0, bArr.length);
            if (rem > 0 && !this.padded) {
                int npad = 16 - rem;
                byte[] pad = new byte[npad];
                this.accumulator.update(pad, 0, npad);
            }
            this.state = 1;
        }
        if (this.state == 1) {
            this.state = 2;
        }
        if (this.state != 2) {
            throw new CodecException(AeadMessages.get(0, 18, 68));
        }
        byte[] version = data;
        // A null slice counts as empty and adds nothing to dataLength.
        if (version == null) {
            version = new byte[0];
        }
        this.dataLength += version.length;
        // Both steps act on the same array in place, so their order matters: encryption transforms
        // first and then authenticates the ciphertext, while decryption authenticates the
        // ciphertext before turning it back into plaintext.
        if (encrypt) {
            this.mac.processBytes(version);
            this.accumulator.update(version, 0, version.length);
        } else {
            this.accumulator.update(version, 0, version.length);
            this.mac.processBytes(version);
        }
        return version;
    }

    // rethrows any throwable without declaring checked exceptions
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
