/*
 * Holds DSA domain parameters and a public value and checks signatures against them. setKeyParams
 * must run first: it turns the holder's unsigned byte arrays into p, q, g, y and an extra value,
 * records p's bit length as the key size and, when enforceSizes is set, checks that size against
 * the allowed ranges. verifySignature accepts only listed algorithm names, splits the signature
 * into r and s either from a DER SEQUENCE of two INTEGERs or as two raw halves, then applies the
 * DSA verification equation.
 */
package app.text;

import nts.*;

import java.math.BigInteger;

/*************************************************************************
 * DSA signature verification engine operating on prime modulus p,
 * prime order q, generator g, and public key y. The default key size
 * is 1024 bits; allowed sizes are 512 to 4096 bits in steps of 64.
 */
public class DsaSignatureEngine extends AbstractKeyParams
{
    public static BigInteger TWO_POW_160;
    static {(TWO_POW_160 = BigInteger.valueOf(2L)).pow(160);}
    public BigInteger modulusP;
    public BigInteger orderQ;
    public BigInteger generatorG;
    public BigInteger publicValueY;
    public BigInteger extraValue;
    public int paramSize;
    /**
     * When true, setKeyParams checks the modulus bit length against the ranges in entries.
     */
    public boolean enforceSizes;

    public DsaSignatureEngine()
    {
        new Sha1Digest();
        this.modulusP = null;
        this.orderQ = null;
        this.generatorG = null;
        this.publicValueY = null;
        this.extraValue = null;
        this.paramSize = 0;
        this.enforceSizes = false;

        this.entries = new KeySizeRange[]{
            new KeySizeRange(512, 4096, 64)
        };
        // Default key size in bits, replaced by p's bit length once parameters are set.
        this.count = 1024;
    }

    public void setKeyParams(ByteArrayHolder kp)
    {
        try
        {
            // The zero test uses intValue, which keeps only the low 32 bits, so a value such as
            // 2^32 also counts as zero here.
            if(kp.primaryBytes == null || new BigInteger(1, kp.primaryBytes).intValue() == 0) throw new CryptoException(IntFormatter.composeTextC(88, 37, 121));
            if(kp.secondaryBytes == null || new BigInteger(1, kp.secondaryBytes).intValue() == 0) throw new CryptoException(IntFormatter.composeTextC(88, 37, 121));
            // Since && binds tighter, this requires g plus at least one of the fourth and fifth
            // values.
            if(kp.thirdBytes == null || kp.fourthBytes == null && kp.fifthBytes == null) throw new CryptoException(IntFormatter.composeTextC(88, 37, 121));

            BigInteger p = new BigInteger(1, kp.primaryBytes);
            // The size check runs only when enforceSizes is set; on failure validateKeySizes is
            // called and the method then ends with an exception.
            if(this.enforceSizes && !Bytes.isValidKeySize(this.entries, p.bitLength()))
            {
                Bytes.validateKeySizes(this.entries);
                throw null;
            }

            // For a 2048-bit p, count becomes 2048.
            this.count = p.bitLength();
            this.modulusP = p;
            this.orderQ = new BigInteger(1, kp.secondaryBytes);
            this.generatorG = new BigInteger(1, kp.thirdBytes);
            // Both optional values are cleared first so values from an earlier key do not survive
            // when the new holder omits them.
            this.publicValueY = this.extraValue = null;
            if(kp.fourthBytes != null) this.publicValueY = new BigInteger(1, kp.fourthBytes);
            if(kp.fifthBytes != null) this.extraValue = new BigInteger(1, kp.fifthBytes);
        }
        catch(Throwable e) {throw rethrow(e);}
    }

    public boolean verifySignature(byte[] digest, String alg, byte[] sig) throws CryptoException
    {
        // Null arguments raise ParameterException, while an unknown algorithm name or unloaded
        // parameters raise CryptoException.
        if(digest == null) throw new ParameterException(IntFormatter.composeTextC(344, 7, 122));
        if(alg == null || (
                !alg.equals(IntFormatter.composeTextC(351, 4, 16))
              && !alg.equals(IntFormatter.composeTextC(355, 13, 0))
              && !alg.equals(IntFormatter.composeTextC(368, 6, 17))
              && !alg.equals(IntFormatter.composeTextC(374, 22, 98))
              && !alg.equals(IntFormatter.composeTextC(396, 6, 109))
              && !alg.equals(IntFormatter.composeTextC(402, 22, 123))
              && !alg.equals(IntFormatter.composeTextC(424, 6, 109))
              && !alg.equals(IntFormatter.composeTextC(430, 22, 56))
              && !alg.equals(IntFormatter.composeTextC(452, 6, 50))
              && !alg.equals(IntFormatter.composeTextC(458, 22, 42))
              && !alg.equals(IntFormatter.composeTextC(480, 9, 111))
           )) throw new CryptoException(IntFormatter.composeTextC(489, 74, 59));
        if(sig == null) throw new ParameterException(IntFormatter.composeTextC(570, 12, 39));
        // g is set only by setKeyParams, so this stops verification before parameters are loaded.
        if(this.generatorG == null) throw new CryptoException(IntFormatter.composeTextC(582, 23, 103));
        // A signature shorter than the digest returns false unparsed, e.g. a 16-byte signature
        // against a 20-byte digest.
        if(sig.length < digest.length) return false;

        boolean isDER = false;
        // DER is assumed only when the bytes start with a SEQUENCE tag 0x30 and an INTEGER tag
        // 0x02 for r, the lengths stay inside the array, and a second INTEGER tag follows r;
        // otherwise the bytes are raw r then s.
        if(sig.length >= 6)
        {
            if(sig[0] == 48 && (sig[1] & 255) + 1 <= sig.length && sig[2] == 2 && (sig[3] & 255) + 1 + 3 < sig.length && sig[(sig[3] & 255) + 1 + 3] == 2)
            {
                isDER = (sig[(sig[3] & 255) + 1 + 3 + 1] & 255) + (sig[3] & 255) + 1 + 3 + 1 < sig.length;
            }
        }

        byte[] rb;
        byte[] sb;
        if(isDER)
        {
            byte tl = sig[1];
            int rl = sig[3];
            // rl comes from a signed byte, so lengths of 128 or more read as negative and return
            // false.
            if(rl < 0 || 4 + rl + 1 >= sig.length) return false;
            rb = new byte[rl];
            System.arraycopy(sig, 4, rb, 0, rb.length);
            int pos = 4 + rb.length + 1;
            byte sl = sig[pos];
            pos++;
            if(sl <= 0 || pos + sl > sig.length) return false;
            sb = new byte[sl];
            System.arraycopy(sig, pos, sb, 0, sb.length);
            // The SEQUENCE length must equal both INTEGER bodies plus four tag and length bytes,
            // e.g. a 21-byte r and 20-byte s need 45.
            if(tl != rb.length + sb.length + 4) return false;
        }
        else
        {
            // The first half becomes r and the rest s: a 40-byte signature gives 20 bytes each,
            // and for 41 bytes s takes the extra byte.
            rb = new byte[sig.length / 2];
            System.arraycopy(sig, 0, rb, 0, rb.length);
            sb = new byte[sig.length - rb.length];
            if(sb.length <= 0) return false;
            System.arraycopy(sig, rb.length, sb, 0, sb.length);
        }

        BigInteger r = new BigInteger(1, rb);
        BigInteger s = new BigInteger(1, sb);
        // Both r and s must lie strictly between 0 and q; otherwise false is returned without
        // further arithmetic.
        if(BigInteger.ZERO.compareTo(r) < 0 && this.orderQ.compareTo(r) > 0 && BigInteger.ZERO.compareTo(s) < 0 && this.orderQ.compareTo(s) > 0)
        {
            // Keeps the leftmost digest bits up to q's bit length, e.g. a 32-byte digest with a
            // 160-bit q is shifted right by 96 bits.
            BigInteger z = new BigInteger(1, digest).shiftRight(Math.max(0, digest.length * 8 - this.orderQ.bitLength()));
            // Computes w = s^-1 mod q, a = z·w and b = r·w mod q, then v = (g^a · y^b mod p) mod
            // q; the signature holds when v equals r.
            BigInteger w = s.modInverse(this.orderQ);
            BigInteger a = z.multiply(w).mod(this.orderQ);
            BigInteger b = r.multiply(w).mod(this.orderQ);
            BigInteger gw = this.generatorG.modPow(a, this.modulusP);
            BigInteger yb = this.publicValueY.modPow(b, this.modulusP);
            BigInteger first = gw.multiply(yb).mod(this.modulusP);
            first = first.mod(this.orderQ);
            return first.equals(r);
        }
        return false;
    }

    /**
     * Rethrows any Throwable unchanged through an unchecked generic cast, so checked exceptions
     * need no wrapping; the return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {throw (T) t;}
}
