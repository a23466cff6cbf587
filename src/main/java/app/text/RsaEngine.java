/*
 * Implements RSA over BigInteger: raw public and private key operations, PKCS#1 v1.5 and OAEP
 * encryption padding, and PKCS#1 v1.5 and PSS signature padding. loadKeyParameters must run first,
 * because every other method reads the mutable key fields it fills. It also sets count, which
 * sizes public-key output. Encryption and signature checks end in applyPublicKey, while decryption
 * and signing end in applyPrivateKey. Digests arrive as a name or a StreamWriter through toDigest,
 * and all masking goes through Mgf1Generator.
 */
package app.text;

import nts.*;

import java.math.BigInteger;

public class RsaEngine extends AbstractKeySpec{
    /**
     * encrypt and decrypt use this table in place of the label hash when no label bytes are given.
     * The table is picked by digest output length (20, 28, 32, 48 or 64 bytes), and any other
     * length falls back to this one.
     */
    public static final byte[] emptyLabelSha1 = {
            (byte)0xda, (byte)0x39, (byte)0xa3, (byte)0xee, (byte)0x5e, (byte)0x6b, 0x4b, 0x0d,
            0x32, 0x55, (byte)0xbf, (byte)0xef, (byte)0x95, 0x60, 0x18, (byte)0x90,
            (byte)0xaf, (byte)0xd8, 0x07, 0x09
    };

    public static final byte[] emptyLabelSha224 = {
            -47, 74, 2, -116, 42, 58, 43, -55, 71, 97, 2, -69, 40, -126, 52, -60, 21, -94, -80,
            31, -126, -114, -90, 42, -59, -77, -28, 47
    };

    public static final byte[] emptyLabelSha256 = {
            -29, -80, -60, 66, -104, -4, 28, 20, -102, -5, -12, -56, -103, 111, -71, 36, 39, -82,
            65, -28, 100, -101, -109, 76, -92, -107, -103, 27, 120, 82, -72, 85
    };

    public static final byte[] emptyLabelSha384 = {
            56, -80, 96, -89, 81, -84, -106, 56, 76, -39, 50, 126, -79, -79, -29, 106, 33, -3,
            -73, 17, 20, -66, 7, 67, 76, 12, -57, -65, 99, -10, -31, -38, 39, 78, -34, -65, -25,
            111, 101, -5, -43, 26, -46, -15, 72, -104, -71, 91
    };

    public static final byte[] emptyLabelSha512 = {
            -49, -125, -31, 53, 126, -17, -72, -67, -15, 84, 40, 80, -42, 109, -128, 7, -42, 32,
            -28, 5, 11, 87, 21, -36, -125, -12, -87, 33, -45, 108, -23, -50, 71, -48, -47, 60, 93,
            -123, -14, -80, -1, -125, 24, -46, -121, 126, -20, 47, 99, -71, 49, -67, 71, 65, 122,
            -127, -91, 56, 50, 122, -7, 39, -38, 62
    };
    /**
     * In each DigestInfo prefix, verifySignature and pkcs1Type1Pad read the last byte as the
     * required hash length, so a hash must match the table it is paired with.
     */
    public static final byte[] digestInfoMd2 = {
            0x30, 0x20, 0x30, 0xC, 0x6, 0x8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7,
            0xD, 0x2, 0x2, 0x5, 0x0, 0x4, 0x10
    };
    public static final byte[] digestInfoMd5 = {
            0x30, 0x20, 0x30, 0xC, 0x6, 0x8, 0x2A, (byte)0x86, 0x48, (byte)0x86, (byte)0xF7,
            0xD, 0x2, 0x5, 0x5, 0x0, 0x4, 0x10
    };
    public static final byte[] digestInfoSha1 = {
            0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14
    };
    public static final byte[] digestInfoSha256 = {
            0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65, 0x03, 0x04, 0x02, 0x01, 0x05, 0x00, 0x04, 0x20
    };
    public static final byte[] digestInfoSha384 = {
            0x30, 0x41, 0x30, 0x0d, 0x06,
            0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65,
            0x03, 0x04, 0x02, 0x02, 0x05, 0x00, 0x04, 0x30
    };
    public static final byte[] digestInfoSha512 = {
            0x30, 0x51, 0x30, 0x0d, 0x06,
            0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65,
            0x03, 0x04, 0x02, 0x03, 0x05, 0x00, 0x04, 0x40
    };
    public static final byte[] digestInfoSha224 = {
            0x30, 0x2d, 0x30, 0x0d, 0x06,
            0x09, 0x60, (byte)0x86, 0x48, 0x01, 0x65,
            0x03, 0x04, 0x02, 0x04, 0x05, 0x00, 0x04, 0x1C
    };
    public static final byte[] digestInfoRipemd160 = {
            0x30, 0x21, 0x30, 0x9, 0x06, 0x05, 0x2b, 0x24, 0x03, 0x02, 0x01, 0x05, 0x00, 0x04, 0x14
    };
    /**
     * Callers compare this array by reference, so only this exact instance selects the raw layout.
     * Its single byte is still read as the expected hash length.
     */
    public static final byte[] rawDigestInfo = {(byte)0x24};
    /**
     * An empty prefix skips pkcs1Type1Pad's hash length check and puts the hash straight after the
     * zero separator.
     */
    public static final byte[] emptyBytes = {};
    /**
     * All three PKCS#1 v1.5 decryption padding failures throw this same message, so callers cannot
     * tell the cases apart.
     */
    public static final String decryptionErrorMessage = EncodedStrings.decode(0, 126, 31);

    // RSA values
    public BigInteger modulus = null;
    /**
     * Either this or privateExponent may stay null, but loadKeyParameters rejects a key where both
     * are missing.
     */
    public BigInteger publicExponent = null;
    public BigInteger privateExponent = null;
    /**
     * The CRT fields are optional. applyPrivateKey takes the CRT path only when all five are
     * non-null.
     */
    public BigInteger      primeP;
    public BigInteger      primeQ;
    public BigInteger      primeExponentP;
    public BigInteger      primeExponentQ;
    public BigInteger      crtCoefficient;

    /**
     * When true, loadKeyParameters rejects any modulus whose bit length fails Bytes.isValidKeySize
     * against entries.
     */
    public boolean strictKeySize = false;

    public RsaEngine(){
         // This is the single range consulted by the strictKeySize check. count keeps 1024 only
         // until loadKeyParameters replaces it with the real modulus bit length.
         entries = new KeySizeRange[]{new KeySizeRange(384, 4096, 8)};
         this.count = 1024;
    }

    /**
     * A String is turned into a new digest by Bytes.getHash. A StreamWriter is returned as the
     * same instance, so the caller's object gets updated and finished by PSS code. Null and any
     * other type throw.
     */
    public static StreamWriter toDigest(Object digest) {
        StreamWriter sw;
        if (digest == null)
            throw new ParameterException(EncodedStrings.decode(220, 4, 44));
        if (digest instanceof String)
            sw =  Bytes.getHash((String)digest);
        else if (digest instanceof StreamWriter)
            sw = (StreamWriter) digest;
        else
            throw new IllegalArgumentException(EncodedStrings.decode(224, 20, 55));
        return sw;
    }

    /**
     * The name is upper-cased first, so matching ignores case, and null selects the SHA-1 table.
     * The method returns the shared static arrays, not copies. Callers must not modify them, and
     * verifySignature relies on reference identity with rawDigestInfo.
     */
    public static byte[] digestInfoFor(String algorithm) throws CodecException {
        if (algorithm != null)
            algorithm = algorithm.toUpperCase();
        byte[] di = null;
        if (algorithm == null || algorithm.equals(EncodedStrings.decode(143, 4, 50)))
            di = digestInfoSha1;
        else if (algorithm.equals(EncodedStrings.decode(147, 3, 102)))
            di = digestInfoMd5;
        else if (algorithm.equals(EncodedStrings.decode(150, 3, 56)))
            di = digestInfoMd2;
        else if (algorithm.equals(EncodedStrings.decode(153, 6, 5)))
            di = digestInfoSha256;
        else if (algorithm.equals(EncodedStrings.decode(159, 6, 119)))
            di = digestInfoSha384;
        else if (algorithm.equals(EncodedStrings.decode(165, 6, 42)))
            di = digestInfoSha512;
        else if (algorithm.equals(EncodedStrings.decode(171, 6, 124)))
            di = digestInfoSha224;
        else if (algorithm.equals(EncodedStrings.decode(177, 9, 48)) || algorithm.equals(EncodedStrings.decode(186, 10, 72)))
            di = digestInfoRipemd160;
        else if (algorithm.equals(EncodedStrings.decode(196, 7, 94)))
            di = rawDigestInfo;
        else {
            throw new CodecException(EncodedStrings.decode(203, 17, 112));
        }
        return di;
    }
    /**
     * Every check runs before any field is written, so a rejected key leaves the previous key
     * intact. Any throwable is rethrown unchanged through sneakyThrow.
     */
    public void loadKeyParameters(EcPrivateKeyData def)
    {
        try {
            if (def.modulus == null){
                throw new CodecException(EncodedStrings.decode(667, 31, 127));
            }
            // Signum 1 reads each byte array as an unsigned big-endian number, so a leading byte
            // of 0x80 or above never turns negative.
            BigInteger val = new BigInteger(1, def.modulus);
            if (val.equals(BigInteger.ZERO)){
                throw new CodecException(EncodedStrings.decode(698, 46, 18));
            }
            if (def.publicExponent == null && def.privateExponent == null){
                throw new CodecException(EncodedStrings.decode(744, 67, 122));
            }
            BigInteger pubExp = null;
            if (def.publicExponent != null)
            {
                pubExp = new BigInteger(1, def.publicExponent);
                if (pubExp.equals(BigInteger.ZERO)){
                    throw new CodecException(EncodedStrings.decode(811, 47, 27));
                }
            }
            BigInteger privExp = null;
            if (def.privateExponent != null)
            {
                privExp =  new BigInteger(1, def.privateExponent);
                if (privExp.equals(BigInteger.ZERO)){
                    throw new CodecException(EncodedStrings.decode(858, 39, 12));
                }
            }
            if (strictKeySize && !Bytes.isValidKeySize(entries,val.bitLength())){
                // always throws
                Bytes.validateKeySizes(entries);
                throw null;
            }
            // applyPublicKey pads its output to count / 8 bytes, so a 2048-bit modulus gives
            // 256-byte results.
            count = val.bitLength();

            modulus = val;
            publicExponent = pubExp;
            privateExponent = privExp;
            // Clearing here stops CRT values from a previously loaded key mixing with the new
            // modulus when the new definition omits them.
            primeP = primeQ = primeExponentP = primeExponentQ = crtCoefficient = null;

            if (def.primeP != null && def.primeP.length > 0) {
                BigInteger  val1 = new BigInteger(1, def.primeP);
                this.primeP = val1;
            }

            if (def.primeQ != null && def.primeQ.length > 0) {
                BigInteger  val1 = new BigInteger(1, def.primeQ);
                this.primeQ = val1;
            }

            if (def.primeExponentP != null && def.primeExponentP.length > 0) {
                BigInteger  val1 = new BigInteger(1, def.primeExponentP);
                this.primeExponentP = val1;
            }
            else if (privateExponent != null && primeP != null)
            {
                // A missing CRT exponent is derived as d mod (p - 1). For example, d = 2753 and p
                // = 61 give 2753 mod 60 = 53.
                this.primeExponentP = privateExponent.mod( primeP.subtract(BigInteger.ONE));
            }

            if (def.primeExponentQ != null && def.primeExponentQ.length > 0) {
                BigInteger  val1 = new BigInteger(1, def.primeExponentQ);
                this.primeExponentQ = val1;
            }
            else if (privateExponent != null && primeQ != null)
            {
                this.primeExponentQ = privateExponent.mod( primeQ.subtract(BigInteger.ONE));
            }

            if (def.crtCoefficient != null && def.crtCoefficient.length > 0)
            {
                BigInteger  val1 = new BigInteger(1, def.crtCoefficient);
                this.crtCoefficient = val1;
            }
            else if (primeQ != null && primeP != null)
            {
                // The coefficient is q^-1 mod p. For p = 61 and q = 53, 53 * 38 = 2014 = 33 * 61 +
                // 1, so it is 38. A non-invertible pair throws ArithmeticException after modulus
                // and the exponents are already replaced.
                this.crtCoefficient = primeQ.modInverse(primeP);
            }

        }
        catch(Throwable ex)
        {
            // sneakyThrow never returns. The throw keyword only tells the compiler that this path
            // ends.
            throw sneakyThrow(ex);
        }
    }


    /**
     * Applies the public key to recover the encoded message. It checks the 0xBC trailer and the
     * cleared top bits, then unmasks the data block with MGF1 of the embedded hash H. It finds the
     * 0x01 separator, takes the salt, and recomputes H from eight zero bytes, the hash and the
     * salt to compare. Returns false rather than throwing for any encoding mismatch.
     */
    public final boolean verifyPssSignature(byte[] hash, Object digest, String mgfDigest, byte[] sig, int sLen)
            throws CodecException {
        if (hash == null) throw new ParameterException(EncodedStrings.decode(1084, 7, 59));
        if (sig == null) throw new ParameterException(EncodedStrings.decode(1091, 12, 76));
        if (mgfDigest == null || mgfDigest.length() == 0)
            throw new ParameterException(EncodedStrings.decode(1103, 11, 42));
        if (modulus == null) throw new CodecException(EncodedStrings.decode(1114, 23, 10));
        // Ceiling division gives the byte length of the modulus. For example, 2048 bits gives 256
        // and 2049 bits gives 257.
        int mLen = (modulus.bitLength() + 7) / 8;
        if (sig.length != mLen) throw new CodecException(EncodedStrings.decode(1137, 18, 82));
        byte[] seed = applyPublicKey(sig);
        // The public key result can be shorter than the modulus, so it is left-padded with zeros
        // to mLen.
        seed = padToLength(seed, mLen);

        int encodedBits = modulus.bitLength() - 1;

        StreamWriter dig = toDigest(digest);

        int hashSize = hash.length;


        int l = (encodedBits + 7) / 8;
        if (sLen < 0) {
            // A negative sLen means the salt length defaults to Bytes.getDigestSize of the digest
            // divided by 8.
            sLen = ((Bytes.getDigestSize(dig)) / 8);
        }
        // There must be room for H, the salt, the 0x01 separator and the 0xBC trailer.
        if (l < hashSize + sLen + 2) return false;

        if (seed[seed.length - 1] != (byte)0xBC) {
            // Last octet must be trailer field 0xBC.
            return false;
        }
        // remainingBits is the number of usable bits in the top byte. For 2048 bits, 2047 & 7 = 7,
        // so leftBits is the byte 0x80 and only the highest bit must be zero.
        int remainingBits = 7 & (modulus.bitLength() - 1);
        int leftBits = (byte)(0xFF << remainingBits);
        if ((seed[0] & leftBits) != 0) {
            return false;
        }

        // The masked data block is everything before H. With l = 256 and a 32-byte hash it is 256
        // - 32 - 1 = 223 bytes, followed by H and the trailer.
        byte[] maskedDbData = new byte[l - hashSize - 1];
        byte[] hashData = new byte[hashSize];
        System.arraycopy(seed, 0, maskedDbData, 0, maskedDbData.length);
        System.arraycopy(seed, maskedDbData.length, hashData, 0, hashSize);

        Mgf1Generator gen = new Mgf1Generator();
        try {
            gen.init(mgfDigest);
        }
        catch (Exception ex)
        {
            throw new CodecException(ex.getMessage());
        }
        byte[] maskedDb  = gen.generateMask(hashData, maskedDbData.length);

        byte[] dbData = new byte[maskedDbData.length];
        for (int i = 0; i < dbData.length; i++) {
            dbData[i] = (byte)(maskedDbData[i] ^ maskedDb[i]);
        }

        if (remainingBits > 0) {
            // The bits excluded from the encoded length are cleared after unmasking, because the
            // mask itself can set them.
            dbData[0] &= (byte)(0xFF >> (8 - remainingBits));
        }

        int start = 0;
        // The scan skips zero padding and stops at the last index, so start stays in bounds even
        // when the block is all zeros.
        while (dbData[start] == 0)
        {
            if ( start >= dbData.length - 1)
                break;
            start++;
        }

        if (dbData[start] != 0x01) {
            return false;
        }
        // A positive sLen must equal exactly the bytes after the separator. With sLen 0 any tail
        // is accepted and the salt is empty.
        if (sLen > 0 && dbData.length - (start + 1) != sLen) {
            return false;
        }

        byte[] salt = new byte[sLen];
        System.arraycopy(dbData, dbData.length - sLen, salt, 0, sLen);
        byte[] prefix = {0, 0, 0, 0, 0, 0, 0, 0};
        byte[] mpData = new byte[hashSize];
        // Reset clears whatever state a caller-supplied StreamWriter already holds before H is
        // recomputed.
        dig.reset();
        dig.update(prefix, 0, 8);
        System.arraycopy(prefix, 0, mpData, 0, 8);
        dig.update(hash, 0, hash.length);
        System.arraycopy(hash, 0, mpData, 0, hash.length);
        dig.finish(salt, 0, salt.length);

        byte[] hpData = dig.output;


        // Only the first hashData.length bytes of the recomputed digest are compared.
        for (int i = 0; i < hashData.length; i++)
        {
            if (hashData[i] != hpData[i])
                return false;
        }

        return true;
    }


    /**
     * PSS requests go to verifyPssSignature with the algorithm name as the digest. Otherwise the
     * method expects the PKCS#1 v1.5 layout 00 01 FF...FF 00 DigestInfo hash. For a 256-byte
     * modulus with a 19-byte prefix and a 32-byte hash, the FF bytes fill indices 2 to 203, the
     * separator is at 204, the prefix spans 205 to 223 and the hash spans 224 to 255.
     */
    public boolean verifySignature(byte[] hash, String algorithm,
                                   byte[] signature, boolean pss, String mgfHash, int sLen, final boolean omitNull)
            throws CodecException {
        if (pss) return verifyPssSignature(hash, algorithm, mgfHash, signature, sLen);
        byte[] di = digestInfoFor(algorithm);

        if (hash == null) throw new ParameterException(EncodedStrings.decode(1155, 7, 58));
        if (signature == null) throw new ParameterException(EncodedStrings.decode(1162, 12, 30));

        // Ensure the hash length matches the real hash for its digest algorithm
        if (hash.length != di[di.length - 1]) {
            throw new CodecException(EncodedStrings.decode(1174, 18, 117));
        }
        if (modulus == null) throw new CodecException(EncodedStrings.decode(1192, 23, 81));

        int modulusBytes = (modulus.bitLength() + 7) / 8;
        // Eleven bytes cover the 00 01 header, the separator and at least eight FF padding bytes.
        if (modulusBytes < di.length + hash.length + 11) {
            throw new CodecException(EncodedStrings.decode(1215, 37, 71));
        }

        byte[] em  = applyPublicKey(signature);

        em = padToLength(em, modulusBytes);

        if (em[0] != 0 || em[1] != 1) return false;
        int i;
        // The loop stops where the full-prefix layout would put the separator. Each branch below
        // then checks the remaining bytes so they add up exactly to modulusBytes.
        for (i = 2; i < modulusBytes - di.length - hash.length - 1; i++) if (em[i] != (byte)0xFF) return false;
        // The raw prefix is one byte long but contributes nothing to the block. The two extra
        // bytes checked here are the final FF and the zero separator, and the hash fills the rest.
        if (di == rawDigestInfo) {
            // raw hash: last padding byte followed by the separator
            if (em[i++] != (byte)0xFF) return false;
            if (em[i++] != 0) return false;
        }
        else if (omitNull || em[i] == 0) {
            if (em[i++] != 0) return false;
            for (int j = 0; j < di.length; j++) if (di[j] != em[i++]) return false;
        }
        else {
            // DigestInfo encoded without the NULL algorithm parameters
            byte[] shortDi = digestInfoWithoutNull(di);
            if (em[i++] != (byte)0xFF) return false;
            if (em[i++] != (byte)0xFF) return false;
            if (em[i++] != 0) return false;
            for (int j = 0; j < shortDi.length; j++) if (shortDi[j] != em[i++]) return false;
        }
        for (int j = 0; j < hash.length; j++) if (em[i++] != hash[j]) return false;

        return true;
    }
    /**
     * Accepts a key holding either d with n, or p, q and the coefficient. The CRT path also needs
     * both prime exponents and otherwise falls back to d, which must then exist.
     */
    public final byte[] applyPrivateKey(byte[] input) throws CodecException {
        if ((privateExponent == null || modulus == null) && (primeP == null || primeQ == null || crtCoefficient == null)){
            throw new CodecException(EncodedStrings.decode(293, 50, 60));
        }
        byte[] data;

        BigInteger M = new BigInteger(1, input);
        BigInteger v;
        if (primeExponentP == null || primeExponentQ == null || primeP == null || primeQ == null || crtCoefficient == null) {
            if (privateExponent == null || modulus == null) {
                throw new CodecException(EncodedStrings.decode(343, 50, 78));
            }
            v = M.modPow(privateExponent, modulus);
        } else {
            BigInteger  mP, mQ;
            // CRT with p = 61, q = 53, dP = 53, dQ = 49, qInv = 38 and ciphertext 2790: mP = 4 and
            // mQ = 12.
            mP = M.modPow(primeExponentP, primeP);
            mQ = M.modPow(primeExponentQ, primeQ);

            BigInteger  h;

            h = mP.subtract(mQ);
            h = h.multiply(crtCoefficient);
            // BigInteger.mod always returns a non-negative value, so a negative difference is
            // fine. In the example, (4 - 12) * 38 = -304, and -304 mod 61 = 1.
            BigInteger m = h.mod(primeP);

            // Recombining gives 12 + 53 * 1 = 65, the value modulo p * q.
            v = mQ.add(primeQ.multiply(m));
        }

        //
        // strip sign bits if present.
        //
        data = v.toByteArray();
        // v is non-negative, so a leading zero can only be the sign byte. A zero result becomes an
        // empty array, and callers restore full length with padToLength.
        if (data[0] == 0) {
            byte[] tmp = new byte[data.length - 1];
            System.arraycopy(data, 1, tmp, 0, tmp.length);
            data = tmp;
        }
        return data;
    }

    /**
     * Left-pads with zeros to l bytes. Arrays already at or above l are returned as the same
     * instance.
     */
    public final byte[] padToLength(byte[] em, int l) {
        if (em.length < l) {
            byte[] tmp = new byte[l];
            System.arraycopy(em, 0, tmp, l - em.length, em.length);
            return tmp;
        }
        return em;
    }
    /**
     * Builds the PSS block and applies the private key. H is the digest of eight zero bytes, the
     * hash and a random salt. The data block is zeros, 0x01 and the salt, masked by MGF1 of H. The
     * encoded message is the masked block, then H, then 0xBC.
     */
    public final byte[] pssEncode(byte[] hash, Object digest, String mgfDigest, int sLen)
            throws CodecException {
        if (mgfDigest == null || mgfDigest.length() == 0)
            throw new ParameterException(EncodedStrings.decode(979, 11, 121));
        if (hash == null) throw new ParameterException(EncodedStrings.decode(990, 7, 49));
        if (modulus == null)
            throw new CodecException(EncodedStrings.decode(997, 23, 94));
        int encodedBits = modulus.bitLength() - 1;
        StreamWriter dig = toDigest(digest);
        int hashSize = hash.length;
        int l = (encodedBits + 7) / 8;
        if (sLen < 0) {
            // As in verifyPssSignature, a negative sLen defaults to the digest size divided by 8.
            sLen = ((Bytes.getDigestSize(dig)) / 8);
        }
        // This check guarantees the data block has at least sLen + 1 bytes, so saltposition - 1
        // below is never negative.
        if (l < hashSize + sLen + 2) throw new CodecException(EncodedStrings.decode(1020, 34, 93));
        byte[] salt = new byte[0];
        if (sLen > 0)
        {
            salt = Bytes.randomBytes(sLen);
        }

        byte[] mpData = new byte[hashSize];
        byte[] prefix = {0, 0, 0, 0, 0, 0, 0, 0};

        dig.update(prefix, 0, 8);
        System.arraycopy(prefix, 0, mpData, 0, 8);
        dig.update(hash, 0, hash.length);
        System.arraycopy(hash, 0, mpData, 0, hash.length);
        dig.finish(salt, 0, salt.length);

        byte[] hashData = dig.output;
        byte[] dbData = new byte[(l - hash.length) - 1];

        Mgf1Generator gen = new Mgf1Generator();

        try {
            gen.init(mgfDigest);
        }
        catch (Exception ex)
        {
            throw new CodecException(ex.getMessage());
        }
        byte[] maskedDb  = gen.generateMask(hashData, dbData.length );
        // For l = 256, a 32-byte hash and sLen 32, the block is 223 bytes: the separator is at 190
        // and the salt spans 191 to 222.
        int saltposition = dbData.length - sLen;

        dbData[saltposition - 1] = 0x01;

        System.arraycopy(salt, 0, dbData, saltposition, salt.length);
        for (int i = 0; i < dbData.length; i++) {
            dbData[i] ^= maskedDb[i];
        }
        int b = (modulus.bitLength() - 1) & 7;
        // b = (2048 - 1) & 7 = 7 clears just the top bit of a 2048-bit key, keeping the encoded
        // value below the modulus.
        if (b > 0) {
            dbData[0] &= (byte)(0xFF >> (8 - b));
        }
        byte[] em = new byte[dbData.length + hashData.length + 1];
        System.arraycopy(dbData, 0, em, 0, dbData.length);
        System.arraycopy(hashData, 0, em, dbData.length, hashData.length);
        em[em.length - 1] = (byte)0xBC;

        em = applyPrivateKey(em);
        int modbits = (modulus.bitLength() + 7) / 8;
        em = padToLength(em, modbits);
        return em;
    }

    /**
     * With opts set, the method removes OAEP padding. labelLength is the digest output length, 20
     * bytes by default. Otherwise it removes PKCS#1 v1.5 type 2 padding. Both paths start from the
     * private key result.
     */
    public byte[] decrypt (byte[] bs, boolean opts, byte[] labelBytes, Object digest, String mgfDigest) throws CodecException {
        byte[] data;
        if (opts) {
            if (bs == null) throw new ParameterException(EncodedStrings.decode(393, 3, 14));
            if (modulus == null) throw new CodecException(EncodedStrings.decode(396, 23, 97));
            StreamWriter label = null;
            int labelLength;
            if (digest != null)
            {
                label = toDigest(digest);
                labelLength = (Bytes.getDigestSize(label)) / 8;
            }
            else
                labelLength = 160 / 8;
            int bitlen = (modulus.bitLength() + 7) / 8;
            // OAEP needs room for the masked seed, the label hash, the 0x01 separator and the
            // leading zero.
            if (bitlen < labelLength * 2 + 2) throw new CodecException(EncodedStrings.decode(419, 18, 86));
            data = applyPrivateKey(bs);
            if (data.length > bitlen) throw new CodecException(EncodedStrings.decode(437, 27, 72));
            byte[] rawData = data;
            data = new byte[bitlen];
            // The private key result drops leading zeros, so it is right-aligned into a buffer of
            // the full modulus length.
            System.arraycopy(rawData, 0, data, bitlen - rawData.length, rawData.length);
            Mgf1Generator gen = new Mgf1Generator();
            // With a null or empty mgfDigest, init is skipped and the generator is used as
            // constructed.
            if (!Codec.isNullOrEmpty(mgfDigest)) {
                try {
                    gen.init(mgfDigest);
                }
                catch (Exception ex)
                {
                    throw new CodecException(ex.getMessage());
                }
            }
            byte[] maskedDb = new byte[data.length - labelLength - 1];
            System.arraycopy(data, labelLength + 1, maskedDb, 0, maskedDb.length);
            // This reverses encrypt's order. The seed mask comes from the still-masked data block,
            // and only then can the seed unmask the block.
            byte[] seedDb  = gen.generateMask(maskedDb, labelLength);
            byte[] seed = new byte[labelLength];
            for (int i = 0; i < seed.length; i++) {
                seed[i] = (byte)(data[i + 1] ^ seedDb[i] );
            }
            byte[] dbMask  = gen.generateMask(seed, data.length - labelLength - 1);
            for (int i = 0; i < maskedDb.length; i++) {
                maskedDb[i] ^= dbMask[i];
            }
            // diff gathers every check: the leading byte, the label hash and the separator. A
            // single throw follows, so all padding faults raise the same exception.
            int diff = data[0];
            byte[] mask;
            if (labelBytes == null || labelBytes.length <= 0)
            {
                if (labelLength == 20)
                    mask = emptyLabelSha1;
                else if (labelLength == 28)
                    mask = emptyLabelSha224;
                else if (labelLength == 32)
                    mask = emptyLabelSha256;
                else if (labelLength == 48)
                    mask = emptyLabelSha384;
                else if (labelLength == 64)
                    mask = emptyLabelSha512;
                else
                    mask = emptyLabelSha1;
            }
            else
            {
                if (label != null)
                    mask = label.digestOf(labelBytes);
                else
                    mask = new Sha1Digest().digestOf(labelBytes);
            }
            for (int i = 0; i < labelLength; i++) {
                diff |= maskedDb[i] ^ mask[i];
            }
            int begin = labelLength;
            // The padding scan stops one short of the end, so begin always indexes a byte. For 235
            // block bytes with a 10-byte message, begin reaches 224, which holds the 0x01.
            for (int i = labelLength; i < maskedDb.length - 1 && maskedDb[i] == 0; i++)
            {
                begin++;
            }
            diff |= maskedDb[begin] ^ 0x01;
            if (diff != 0) {
                throw new CodecException(EncodedStrings.decode(464, 27, 73));
            }
            begin++;
            data = new byte[maskedDb.length - begin];
            System.arraycopy(maskedDb, begin, data, 0, data.length);
        }
        else
        {
            if (bs == null) throw new ParameterException(EncodedStrings.decode(491, 3, 121));
            if (modulus == null) throw new CodecException(EncodedStrings.decode(494, 23, 120));
            int bitlen = (modulus.bitLength() + 7) / 8;
            if (bitlen < 11) throw new CodecException(EncodedStrings.decode(517, 37, 37));
            data = applyPrivateKey(bs);
            if (data.length > bitlen) throw new CodecException(EncodedStrings.decode(554, 27, 85));
            // The stripped leading zero makes data[0] the block type byte. Any type above 2 is
            // rejected.
            if (((data[0]) & 0xFF) > 2) throw new CodecException(decryptionErrorMessage);
            int begin = 1;
            while (begin < data.length)
            {
                if (data[begin] == 0)
                    break;
                begin++;
            }
            // The separator must sit at index 9 or later, which requires at least eight non-zero
            // padding bytes. This matches encrypt's bitlen - 11 limit.
            if (begin < 9) throw new CodecException(decryptionErrorMessage);
            // When the scan reaches the end, no zero separator exists and the message would be
            // undefined.
            if (begin == data.length) throw new CodecException(decryptionErrorMessage);
            byte[] rawData = new byte[data.length - begin - 1];
            System.arraycopy(data, begin + 1, rawData, 0, rawData.length);
            data = rawData;
        }
        return data;
    }
    /**
     * Builds a PKCS#1 v1.5 type 1 signature block with the same layout verifySignature expects,
     * then applies the private key. digestInfo must be non-null.
     */
    public final byte[] pkcs1Type1Pad(byte[] bs, byte[] digestInfo)
            throws CodecException {
        // If RAW, we skip the size and oid
        if (bs == null) throw new ParameterException(EncodedStrings.decode(897, 7, 23));
        if (digestInfo.length > 0)
        {
            if (bs.length != (digestInfo[digestInfo.length - 1])) throw new CodecException(EncodedStrings.decode(904, 18, 75));
        }
        if (modulus == null) throw new CodecException(EncodedStrings.decode(922, 23, 40));
        int size = (modulus.bitLength() + 7) / 8;
        if (size < digestInfo.length + bs.length + 11) throw new CodecException(EncodedStrings.decode(945, 34, 71));
        byte[] em = new byte[size];
        // em[0] stays zero from array creation, and the untouched byte before the prefix or hash
        // serves as the zero separator.
        em[1] = 1;
        if (digestInfo == rawDigestInfo)
        {
            // Raw hash: for size 256 and a 36-byte hash, pslength is 217. FF fills indices 2 to
            // 218, index 219 stays zero and the hash starts at 220.
            int pslength = size - bs.length - 3;
            for (int i = 2; i < pslength + 2; i++) em[i] = (byte)0xFF;
            System.arraycopy(bs, 0, em, pslength + 3, bs.length);
        }
        else
        {
            // For size 256, a 19-byte prefix and a 32-byte hash, pslength is 205. FF fills indices
            // 2 to 203, index 204 stays zero, the prefix starts at 205 and the hash at 224.
            int pslength = size - digestInfo.length - bs.length;
            for (int i = 2; i < pslength - 1; i++) em[i] = (byte)0xFF;
            System.arraycopy(digestInfo, 0, em, pslength, digestInfo.length);
            System.arraycopy(bs, 0, em, pslength + digestInfo.length, bs.length);
        }
        em = applyPrivateKey(em);
        em = padToLength(em, size);
        return em;
    }
    /**
     * Computes bs^e mod n. The result is left-padded to count / 8 bytes, which is the modulus
     * length when its bit length is a multiple of 8.
     */
    public final byte[] applyPublicKey(byte[] bs) throws CodecException {
        byte[] data;
        if ((modulus == null || publicExponent == null)) {
            throw new CodecException(EncodedStrings.decode(244, 49, 116));
        }
        BigInteger m = modulus;
        BigInteger M = new BigInteger(1, bs);
        BigInteger v = M.modPow(publicExponent, m);
        data = Bytes.toUnsignedBytes(v);

        if (data.length < count / 8) {
            byte[] tmp = new byte[count / 8];
            System.arraycopy(data, 0, tmp, tmp.length - data.length, data.length);
            data = tmp;
        }
        return data;
    }
    /**
     * Applies OAEP padding when opts is set, and PKCS#1 v1.5 type 2 padding otherwise, then the
     * public key. OAEP output is 00, the masked seed and the masked data block, which decrypt
     * takes apart in reverse order.
     */
    public byte[] encrypt (byte[] bs, boolean opts, byte[] labelBytes, Object digest, String mgfDigest) throws CodecException {
        byte[] data;
        if (opts) {
            if (bs == null) throw new ParameterException(EncodedStrings.decode(581, 3, 103));
            if (modulus == null) throw new CodecException(EncodedStrings.decode(584, 23, 81));
            StreamWriter label = null;
            int labelLength;
            if (digest != null)
            {
                label = toDigest(digest);
                labelLength = (Bytes.getDigestSize(label)) / 8;
            }
            else
                labelLength = 160 / 8;
            int bitlen = (modulus.bitLength() + 7) / 8;
            // The message limit is the modulus length minus twice the hash length minus 2. For 256
            // bytes and SHA-1 that is 214, and at that size the zero padding is empty.
            if (bs.length > bitlen - labelLength * 2 - 2) throw new CodecException(EncodedStrings.decode(607, 17, 58));
            byte[] rawData = new byte[bitlen - labelLength - 1];
            byte[] mask;

            if (labelBytes == null || labelBytes.length <= 0)
            {
                if (labelLength == 20)
                    mask = emptyLabelSha1;
                else if (labelLength == 28)
                    mask = emptyLabelSha224;
                else if (labelLength == 32)
                    mask = emptyLabelSha256;
                else if (labelLength == 48)
                    mask = emptyLabelSha384;
                else if (labelLength == 64)
                    mask = emptyLabelSha512;
                else
                    mask = emptyLabelSha1;
            }
            else
            {

                if (label != null)
                    mask = label.digestOf(labelBytes);
                else
                    mask = new Sha1Digest().digestOf(labelBytes);
            }
            System.arraycopy(mask, 0, rawData, 0, mask.length);
            // The index simplifies to rawData.length - bs.length - 1. With 235 block bytes and a
            // 10-byte message, the separator lands at 224 after 20 hash bytes and 204 zeros.
            rawData[labelLength + (rawData.length - bs.length - labelLength - 1)] = 1; //after mask and PS
            System.arraycopy(bs, 0, rawData, labelLength + (rawData.length - bs.length - labelLength - 1) + 1, bs.length);

            Mgf1Generator gen = new Mgf1Generator();
            if (!Codec.isNullOrEmpty(mgfDigest)) {
                try {
                    gen.init(mgfDigest);
                }
                catch (Exception ex)
                {
                    throw new CodecException(ex.getMessage());
                }
            }
            // A fresh random seed per call makes the ciphertext differ each time for the same
            // input.
            byte[] seed = Bytes.randomBytes(labelLength);

            byte[] dbMask  = gen.generateMask(seed, rawData.length);
            for (int i = 0; i < rawData.length; i++) {
                rawData[i] ^= dbMask[i];
            }
            // The seed is masked using the already masked data block, so decrypt must recover the
            // seed before it can unmask the block.
            byte[] seedDb  = gen.generateMask(rawData, labelLength);
            for (int i = 0; i < seed.length; i++) {
                seed[i] ^= seedDb[i];
            }
            byte[] tmp = new byte[bitlen];
            // tmp[0] stays zero, which keeps the encoded value below the modulus.
            System.arraycopy(seed, 0, tmp, 1, labelLength);
            System.arraycopy(rawData, 0, tmp, 1 + labelLength, rawData.length);
            rawData = tmp;

            data = rawData;
            rawData = applyPublicKey(data);
            data = rawData;
        }
        else
        {
            if (bs == null) throw new ParameterException(EncodedStrings.decode(624, 3, 14));
            if (modulus == null) throw new CodecException(EncodedStrings.decode(627, 23, 57));
            int bitlen = (modulus.bitLength() + 7) / 8;
            // Eleven bytes of overhead leave at least eight random padding bytes, matching
            // decrypt's check that the separator is at index 9 or later.
            if (bs.length > bitlen - 11) throw new CodecException(EncodedStrings.decode(650, 17, 103));
            byte[] rawData = new byte[bitlen];
            rawData[1] = 2;
            Bytes.fillRandomRange(rawData,2, bitlen - bs.length - 3);
            // Zero bytes in the random padding become 1, so the only zero after the type byte is
            // the separator at bitlen - bs.length - 1. For 256 bytes and a 10-byte message, that
            // is index 245.
            for (int i = 2; i < bitlen - bs.length - 1; i++) {
               if (rawData[i] == 0)
                    rawData[i] = 1;
            }
            System.arraycopy(bs, 0, rawData, rawData.length - bs.length, bs.length);
            data = rawData;
            rawData = applyPublicKey(data);
            data = rawData;
        }
        return data;
    }

    /**
     * Builds the shortened prefix used by verifySignature's fallback. It drops the two bytes just
     * before the final two and lowers the two length bytes at indices 1 and 3 by 2. The final two
     * bytes, including the hash length, are kept.
     */
    private static byte[] digestInfoWithoutNull(byte[] di) {
        byte[] out = new byte[di.length - 2];
        System.arraycopy(di, 0, out, 0, di.length - 4);
        out[1] = (byte)(di[1] - 2);
        out[3] = (byte)(di[3] - 2);
        out[out.length - 2] = di[di.length - 2];
        out[out.length - 1] = di[di.length - 1];
        return out;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
