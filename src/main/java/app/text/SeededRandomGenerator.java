package app.text;

import nts.*;

import java.security.SecureRandom;

/*
 * SeededRandomGenerator contains all of the code for seeding and running the hash-based PRNG
 */
public class SeededRandomGenerator extends ByteSink {

    public byte[] key; //the final key of the generator
    public byte[] value; //the value of hash chain at any point in time

    public SecureRandom random = null;
    public StreamWriter digest;

    public int outputBits; //the number of output bits of the derivation
    public int nonceLength; //nonce length in bytes

    public byte[] seedInput = null; //seed input to the generator
    public byte[] nonceInput = null; //nonce input to the generator

    public long reseedCounter; //the number of generate calls since the generator was last instantiated
    public boolean reseedRequired = false;

    public static final byte[] ZERO = new byte[]{0x0};
    public static final byte[] ONE = new byte[]{0x1};

    public SeededRandomGenerator() {
        // The 440-bit seed length and 32-byte nonce fix the default as the 6-letter SHA-256 name,
        // so it is keyed by AlgorithmProvider's own call for that digest.
        digest =  Bytes.getHash(Strings.joinInts3(0x5f1, 0x6, 0x1f));       // this is the default
        outputBits = 440;              // this is the default
        nonceLength = 32;            // this is the default
        seedInput = null;
        nonceInput = null;
        reseedRequired = false;
        reseedCounter = 0L;
    }

    @Override
    public void consume(byte[] chars) {
        if (chars.length==0) {
            return;
        }
        try {
            if(random == null)
            {
                random= new SecureRandom();
                instantiate(randomBytes(), seedInput, nonceInput, null);
            }
            generate(chars, null);
        } catch (Exception ce) {
            throw new CodeException(ce.getMessage());
        }
    }

    /**
     * Add bbb to bba modulo 2^(8 * bba.length).
     *
     * Addition will be element-by-element where the first element of each
     * array is the most-significant byte and the last element is the
     * least-significant byte.  Addition will store the result in bba and overflow
     * beyond will be ignored.
     */
    public final void addInPlace(byte[] bba, byte[] bbb) {

        int c = 0;  //carry flag
        int r = 0;  //result after addition

        //work from the right-hand-side of the buffer (least-significant byte first)...iterate only through the smallest sequence
        for (int i = 1; i <= bbb.length; i++) {
            r = ((bba[bba.length - i] & 0xFF) + (bbb[bbb.length - i] & 0xFF) + c);  //add the bytes

            if (r > 255)
                c = 1;
            else
                c = 0;

            bba[bba.length - i] = (byte) r;
        }

        //continue carry
        for (int i = bbb.length + 1; i <= bba.length; i++) {
            r = ((bba[bba.length - i] & 0xFF) + c);

            if (r > 255)
                c = 1;
            else
                c = 0;

            bba[bba.length - i] = (byte) r;
        }
    }

    ////////////////////
    // Random
    ////////////////////

    /**
     * Fill a nonce-sized buffer with random data.
     *
     * @return random bytes
     */
    public final byte[] randomBytes() {
        byte[] bb = new byte[nonceLength];
        random.nextBytes(bb);
        return bb;
    }

    ////////////////////
    // Instantiate / Reseed
    ////////////////////

    /**
     * On instantiate or reseed, run hash derivative to reset internal state.
     *
     * @param entropyInput
     * @param nonce
     * @param personalization
     * @param additional
     * @return outputBits / 8 derived bytes
     */
    public final byte[] derive(byte[] entropyInput, byte[] nonce, byte[] personalization,
              byte[] additional) {
        int d = (Bytes.getDigestSize(digest) / 8);                        //the digest size in bytes
        int i = (1); //the counter
        int rvn = (outputBits / 8);                                             //the number of bytes to return
        int iterations = ((rvn + d - 1) / d);

        int X = 0;
        int r = 0; //returned byte count
        byte[] rvb = new byte[rvn]; //return value

        byte[] counterBuffer = new byte[1 + 4]; //buffer is the counter plus the 32-bit integer length

        for (int iteration = 1; iteration <= iterations; iteration++) {
            //convert the counter to a byte
            counterBuffer[0] = (byte) i;

            //append the output length in bits, most-significant byte first
            X = outputBits;

            counterBuffer[1] = (byte) (X >> 24);
            counterBuffer[2] = (byte) (X >> 16);
            counterBuffer[3] = (byte) (X >> 8);
            counterBuffer[4] = (byte) X;

            //begin the hash derivative process
            digest.reset();
            digest.update(counterBuffer, 0, counterBuffer.length);

            if (entropyInput != null)
                digest.update(entropyInput, 0, entropyInput.length);

            if (nonce != null)
                digest.update(nonce, 0, nonce.length);

            if (personalization != null)
                digest.update(personalization, 0, personalization.length);

            if (additional != null)
                digest.update(additional, 0, additional.length);

            //the number of bytes to take from this round's digest
            int s = d;

            //check for insufficient space in the return buffer array
            if ((r + d) > rvn) {
                s = rvn - r;
            }

            digest.doFinal(Flags.EMPTY_BYTES, 0, 0);

            System.arraycopy(digest.output, 0, rvb, r, s);  //copy the result into rvb beginning at position r
            r += s;  //increment to the next position and continue

            i = (byte) (i + 1);  //increment the counter
        }

        return rvb;
    }

    public final void instantiate(byte[] entropyInput, byte[] nonce, byte[] personalization,
                 byte[] additional) {
        //derive the value
        value = derive(entropyInput, nonce, personalization, additional);

        //keep a reference to the derived value
        Object copy = value;

        //derive the key from the zero prefix and the value
        key = derive(ZERO, (byte[]) copy, null, null);

        //initialize the reset counter
        reseedCounter = 1;
    }

    ////////////////////
    // Generate PPRNG method
    ////////////////////

    /**
     * Generate pseudo-random data.
     *
     * @param rvc buffer to fill
     * @param additional optional additional input
     * @throws CryptoException if the request is too large
     */
    public final void generate(byte[] rvc, byte[] additional) throws CryptoException {
        //request too large
        if ((rvc.length * 8) > 0x80000)
            throw new CryptoException(ChallengeHelper.xorDecode("",99,19,33));

        //check generator reset counter
        if ((reseedCounter > 0x1000000000000L) || reseedRequired) {
            //reset using new generated nonce
            byte[] nonce = new byte[nonceLength];

            random.nextBytes(nonce);

            //do reseed
            instantiate(ONE, value, nonce, additional);
        }

        byte[] buffer = new byte[0x1];

        //update, but use addition input
        if (additional != null) {
            buffer[0] = 0x2;

            //start hash
            digest.reset();
            digest.update(buffer, 0, 1);
            digest.update(value, 0, value.length);
            digest.doFinal(additional, 0, additional.length);

            Bytes.getDigestBytes(digest);

            //in-place add the value + output of the hash
            addInPlace(value, digest.output);
        }

        int n = rvc.length; //number of bytes to generate
        int t = (Bytes.getDigestSize(digest) / 8);  //the size of the message digest
        int m = ((n + t - 1) / t); //the number of iterations required

        int i = 0;
        int r = 0;

        byte[] data = new byte[value.length];
        System.arraycopy(value, 0, data, 0, value.length);

        //start hash
        digest.reset();

        //produce bit string of each hashing of value
        while (i <= m) {
            //set the length of the objects to copy
            int s = t;

            //check for insufficient space in the return buffer array
            if ((r + t) > n)
                s = n - r;

            //compute (s bytes of) Digest(Data)
            byte[] result = digest.digestOf(data);

            System.arraycopy(result, 0, rvc, r, s);

            //increment the r counter
            r += s;

            //increment the data value
            addInPlace(data, ONE);

            i += 1;

        }

        //set buffer to H3 constant
        buffer[0] = 0x3;

        //start hash
        digest.reset();
        digest.update(buffer, 0, 1);
        digest.doFinal(value, 0, value.length);

        //generate w
        byte[] w = new byte[4];

        long X = reseedCounter;

        w[0] = (byte) (X >> 24);
        w[1] = (byte) (X >> 16);
        w[2] = (byte) (X >> 8);
        w[3] = (byte) X;

        //add to key and value
        addInPlace(value, digest.output);
        addInPlace(value, key);
        addInPlace(value, w);

        //increment counter
        reseedCounter += 1;
    }
}
