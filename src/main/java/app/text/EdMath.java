/*
 * Each public method reads its holder's word arrays into BigIntegers with get, computes in affine
 * coordinates with one modular inverse per addition, and writes back with put. As a result, the
 * projective, extended and normalize steps are only copies or do nothing. The holder types differ
 * only in which arrays carry x and y. Signing helpers reduce mod L25519 or L448, and the X
 * functions run a Montgomery ladder on clamped copies of the scalar and u.
 */
package app.text;

import java.math.BigInteger;

/**
 * Ed25519, Ed448 (RFC 8032), X25519 and X448 (RFC 7748) on BigInteger. Points are affine (x, y);
 * each holder keeps x in its first int array and y in its second, as 32-bit words, least
 * significant first. Scalars of Ed448 are 14 such words; Ed25519 scalars are 32 little-endian bytes.
 */
public class EdMath {
    static final BigInteger P25519 = BigInteger.ONE.shiftLeft(255).subtract(BigInteger.valueOf(19));
    static final BigInteger D25519 = BigInteger.valueOf(-121665).multiply(BigInteger.valueOf(121666).modInverse(P25519)).mod(P25519);
    static final BigInteger L25519 = BigInteger.ONE.shiftLeft(252).add(new BigInteger("27742317777372353535851937790883648493"));
    static final BigInteger P448 = BigInteger.ONE.shiftLeft(448).subtract(BigInteger.ONE.shiftLeft(224)).subtract(BigInteger.ONE);
    static final BigInteger D448 = BigInteger.valueOf(-39081).mod(P448);
    static final BigInteger L448 = BigInteger.ONE.shiftLeft(446).subtract(new BigInteger("13818066809895115352007386748515426880336692474882178609894547503885"));
    /**
     * The point with y = 4/5 mod p and even x, used as the base by the Ed25519 methods.
     */
    static final BigInteger[] B25519 = recover(BigInteger.valueOf(4).multiply(BigInteger.valueOf(5).modInverse(P25519)).mod(P25519), false, true);
    static final BigInteger[] B448 = {
        new BigInteger("224580040295924300187604334099896036246789641632564134246125461686950415467406032909029192869357953282578032075146446173674602635247710"),
        new BigInteger("298819210078481492676017930443930673437544040154080242095928241372331506189835876003536878655418784733982303233503462500531545062832660")};

    // ---- numbers
    static BigInteger le(byte[] b, int off, int len) {
        // Reverses into big-endian behind a zero byte so BigInteger reads a non-negative value;
        // {1, 2} becomes {0, 2, 1}, which is 513.
        byte[] r = new byte[len + 1];
        for (int i = 0; i < len; i++) r[len - i] = b[off + i];
        return new BigInteger(r);
    }

    static void putLe(BigInteger v, byte[] out, int off, int len) {
        // byteValue keeps the low 8 bits of each shifted value, so bits above len bytes are
        // dropped.
        for (int i = 0; i < len; i++) out[off + i] = v.shiftRight(8 * i).byteValue();
    }

    static BigInteger get(int[] w) {
        BigInteger v = BigInteger.ZERO;
        // The last word is most significant, and masking keeps each word unsigned.
        for (int i = w.length - 1; i >= 0; i--) v = v.shiftLeft(32).or(BigInteger.valueOf(w[i] & 0xffffffffL));
        return v;
    }

    static void put(int[] w, BigInteger v) {
        // Writes exactly w.length words; higher bits are dropped and missing ones come out 0.
        for (int i = 0; i < w.length; i++) w[i] = v.shiftRight(32 * i).intValue();
    }

    /** A square root of r mod p (p = 3 or 5 mod 8), or null. */
    static BigInteger sqrt(BigInteger r, BigInteger p) {
        BigInteger x;
        // Bit 1 set means p = 3 mod 4 (P448), where r^((p+1)/4) is the root. Otherwise, as for
        // P25519 (5 mod 8), the candidate r^((p+3)/8) is multiplied by 2^((p-1)/4), a root of -1,
        // when it does not square to r.
        if (p.testBit(1)) {
            x = r.modPow(p.add(BigInteger.ONE).shiftRight(2), p);
        } else {
            x = r.modPow(p.add(BigInteger.valueOf(3)).shiftRight(3), p);
            if (!x.pow(2).subtract(r).mod(p).equals(BigInteger.ZERO))
                x = x.multiply(BigInteger.valueOf(2).modPow(p.subtract(BigInteger.ONE).shiftRight(2), p)).mod(p);
        }
        // The final square check returns null for a non-square.
        return x.pow(2).subtract(r).mod(p).signum() == 0 ? x : null;
    }

    // ---- Edwards curves: a = -1 for 25519, 1 for 448
    static BigInteger[] add(BigInteger[] P, BigInteger[] Q, boolean ed25519) {
        BigInteger p = ed25519 ? P25519 : P448, d = ed25519 ? D25519 : D448;
        // One formula with t = d*x1*x2*y1*y2: x3 = (x1y2 + y1x2)/(1 + t) and y3 = (y1y2 -
        // a*x1x2)/(1 - t). It also holds for doubling, which mul relies on.
        BigInteger t = d.multiply(P[0]).multiply(Q[0]).multiply(P[1]).multiply(Q[1]).mod(p);
        BigInteger xx = P[0].multiply(Q[0]), x = P[0].multiply(Q[1]).add(P[1].multiply(Q[0]));
        BigInteger y = ed25519 ? P[1].multiply(Q[1]).add(xx) : P[1].multiply(Q[1]).subtract(xx);
        return new BigInteger[] {x.multiply(BigInteger.ONE.add(t).modInverse(p)).mod(p), y.multiply(BigInteger.ONE.subtract(t).mod(p).modInverse(p)).mod(p)};
    }

    static BigInteger[] mul(BigInteger k, BigInteger[] P, boolean ed25519) {
        // Starts at the neutral point (0, 1), so k = 0 returns it.
        BigInteger[] R = {BigInteger.ZERO, BigInteger.ONE};
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            R = add(R, R, ed25519);
            if (k.testBit(i)) R = add(R, P, ed25519);
        }
        return R;
    }

    /** The point with this y and x sign, or null. */
    static BigInteger[] recover(BigInteger y, boolean sign, boolean ed25519) {
        BigInteger p = ed25519 ? P25519 : P448, d = ed25519 ? D25519 : D448, y2 = y.pow(2);
        // y must already be below p; larger encodings are rejected.
        if (y.compareTo(p) >= 0) return null;
        // x^2 = (y^2 - 1)/(d*y^2 - a), so with a = -1 the denominator is d*y^2 + 1.
        BigInteger den = ed25519 ? d.multiply(y2).add(BigInteger.ONE) : d.multiply(y2).subtract(BigInteger.ONE);
        BigInteger x = sqrt(y2.subtract(BigInteger.ONE).multiply(den.mod(p).modInverse(p)).mod(p), p);
        // x = 0 has only one sign, so a set sign bit there is invalid.
        if (x == null || (x.signum() == 0 && sign)) return null;
        if (x.testBit(0) != sign) x = p.subtract(x);
        return new BigInteger[] {x, y};
    }

    static byte[] encode(BigInteger[] P, int len) {
        byte[] out = new byte[len];
        putLe(P[1], out, 0, len);
        // y fills len bytes little-endian, and x's low bit goes into the top bit of the last byte.
        // That bit is free because y stays below 2^255, or for Ed448 below 2^448, leaving byte 56
        // of 57 empty.
        if (P[0].testBit(0)) out[len - 1] |= (byte) 0x80;
        return out;
    }

    static BigInteger[] decode(byte[] b, int len) {
        boolean sign = (b[len - 1] & 0x80) != 0;
        // The copy keeps the caller's bytes intact while the sign bit is cleared.
        byte[] c = java.util.Arrays.copyOf(b, len);
        c[len - 1] &= 0x7f;
        // len 32 selects Ed25519; any other length selects Ed448.
        return recover(le(c, 0, len), sign, len == 32);
    }

    static BigInteger[] point(int[] x, int[] y) { return new BigInteger[] {get(x), get(y)}; }

    static void store(BigInteger[] P, int[] x, int[] y) { put(x, P[0]); put(y, P[1]); }

    // ---- Ed25519
    public static boolean decodePoint25519(ChannelSet out, byte[] encoded) {
        BigInteger[] P = decode(encoded, 32);
        // On failure out is left unchanged.
        if (P != null) store(P, out.bufferA.words, out.bufferB.words);
        return P != null;
    }

    public static void scalarMultBase25519(ChannelSet out, byte[] scalar) {
        store(mul(le(scalar, 0, 32), B25519, true), out.bufferA.words, out.bufferB.words);
    }

    public static void encodePoint25519(byte[] out, ChannelSet point) {
        System.arraycopy(encode(point(point.bufferA.words, point.bufferB.words), 32), 0, out, 0, 32);
    }

    /** Reduces the little-endian number in s (32 or 64 bytes) mod L into s[0..31]. */
    public static void reduceScalar25519(byte[] s) {
        // Reads all of s, e.g. a 64-byte hash, but writes only bytes 0..31; bytes from 32 on keep
        // their old values.
        putLe(le(s, 0, s.length).mod(L25519), s, 0, 32);
    }

    /** out[off..off+31] = (r + h * a) mod L. */
    public static void computeS25519(byte[] out, int off, byte[] h, byte[] a, byte[] r) {
        // h, a and r are each read as 32 little-endian bytes.
        putLe(le(r, 0, 32).add(le(h, 0, 32).multiply(le(a, 0, 32))).mod(L25519), out, off, 32);
    }

    /** out = s * B - h * A. */
    public static void doubleScalarMult25519(BufferSet out, byte[] h, ChannelSet a, byte[] s) {
        BigInteger[] A = point(a.bufferA.words, a.bufferB.words);
        // -A is (p - x, y), so this adds s*B and h*(-A).
        BigInteger[] R = add(mul(le(s, 0, 32), B25519, true), mul(le(h, 0, 32), new BigInteger[] {P25519.subtract(A[0]).mod(P25519), A[1]}, true), true);
        store(R, out.x.words, out.y.words);
    }

    public static void encodeResult25519(byte[] out, BufferSet point) {
        System.arraycopy(encode(point(point.x.words, point.y.words), 32), 0, out, 0, 32);
    }

    // ---- Ed448
    public static boolean decodePoint448(IntBlockState out, byte[] encoded) {
        BigInteger[] P = decode(encoded, 57);
        if (P != null) store(P, out.state0, out.state1);
        return P != null;
    }

    /** Reads the 56 low bytes of data as a scalar; returns 1 when the value is below L. */
    public static int decodeScalar448(int[] out, byte[] data) {
        BigInteger s = le(data, 0, 56);
        put(out, s);
        // out is filled even for an invalid scalar, and a 57th byte, when present, must be 0.
        return s.compareTo(L448) < 0 && (data.length < 57 || data[56] == 0) ? 1 : 0;
    }

    public static void reduceScalar448(int[] out, byte[] data, int len) { put(out, le(data, 0, len).mod(L448)); }

    public static void scalarMultBase448(RoundKeys out, int[] scalar, int bits) {
        // bits is not read; the whole scalar array is used.
        store(mul(get(scalar), B448, false), out.roundKeyA, out.roundKeyB);
    }

    public static void scalarMultBaseAffine448(IntBlockState out, int[] scalar) {
        store(mul(get(scalar), B448, false), out.state0, out.state1);
    }

    /**
     * Points stay affine, so this conversion, like toExtended448, is a plain copy into the other
     * holder's arrays.
     */
    public static void toProjective448(RoundKeys out, IntBlockState in) {
        store(point(in.state0, in.state1), out.roundKeyA, out.roundKeyB);
    }

    public static void toExtended448(FrequencyTable out, RoundKeys in) {
        store(point(in.roundKeyA, in.roundKeyB), out.counts, out.tree.values);
    }

    public static void scalarMult448(RoundKeys point, int[] scalar) {
        store(mul(get(scalar), point(point.roundKeyA, point.roundKeyB), false), point.roundKeyA, point.roundKeyB);
    }

    public static void addPoint448(RoundKeys point, FrequencyTable other) {
        store(add(point(point.roundKeyA, point.roundKeyB), point(other.counts, other.tree.values), false), point.roundKeyA, point.roundKeyB);
    }

    /** Points are kept affine, so they are already in normal form. */
    public static void normalize448(RoundKeys point) { }

    public static boolean pointsEqual448(RoundKeys a, RoundKeys b) {
        // Coordinates from add are reduced mod p, so equal points produced by add have equal
        // words.
        return java.util.Arrays.equals(a.roundKeyA, b.roundKeyA) && java.util.Arrays.equals(a.roundKeyB, b.roundKeyB);
    }

    public static void encodePoint448(byte[] out, IntBlockState point) {
        System.arraycopy(encode(point(point.state0, point.state1), 57), 0, out, 0, 57);
    }

    /** a = (a + b * c) mod L, each of the given word counts; sign -1 marks the reduction. */
    public static void mulAdd448(int[] a, int aLen, int[] b, int bLen, int[] c, int cLen, int sign) {
        // The length and sign arguments are not read; whole arrays are used, and the reduced sum
        // overwrites a.
        put(a, get(a).add(get(b).multiply(get(c))).mod(L448));
    }

    public static void encodeScalar448(byte[] out, int[] scalar, int len) { putLe(get(scalar), out, 0, len); }

    // ---- X25519 / X448 (RFC 7748 ladder)
    static void ladder(byte[] k, byte[] u, byte[] out, boolean x25519) {
        int len = x25519 ? 32 : 56, bits = x25519 ? 255 : 448;
        BigInteger p = x25519 ? P25519 : P448, a24 = BigInteger.valueOf(x25519 ? 121665 : 39081);
        // copyOf truncates or zero-pads to len, so the caller's k and u are never changed.
        byte[] kc = java.util.Arrays.copyOf(k, len), uc = java.util.Arrays.copyOf(u, len);
        // X25519 clears the low 3 bits and bit 255 of the scalar, sets bit 254, and masks u's top
        // bit; X448 clears the low 2 bits and sets bit 447.
        if (x25519) { kc[0] &= (byte) 248; kc[31] &= 127; kc[31] |= 64; uc[31] &= 127; } else { kc[0] &= (byte) 252; kc[55] |= (byte) 128; }
        BigInteger s = le(kc, 0, len), x1 = le(uc, 0, len).mod(p), x2 = BigInteger.ONE, z2 = BigInteger.ZERO, x3 = x1, z3 = BigInteger.ONE, t;
        boolean swap = false;
        for (int i = bits - 1; i >= 0; i--) {
            boolean bit = s.testBit(i);
            // (x2, z2) holds n*u and (x3, z3) holds (n+1)*u; the pair is swapped only when the bit
            // differs from the previous one, which puts it in order for this bit.
            if (swap ^ bit) { t = x2; x2 = x3; x3 = t; t = z2; z2 = z3; z3 = t; }
            swap = bit;
            // Doubles into (x2, z2) and adds differentially into (x3, z3), with x1 as the known
            // difference; a24 is 121665 or 39081.
            BigInteger A = x2.add(z2), AA = A.pow(2).mod(p), B = x2.subtract(z2), BB = B.pow(2).mod(p), E = AA.subtract(BB);
            BigInteger C = x3.add(z3), D = x3.subtract(z3), DA = D.multiply(A).mod(p), CB = C.multiply(B).mod(p);
            x3 = DA.add(CB).pow(2).mod(p);
            z3 = x1.multiply(DA.subtract(CB).pow(2)).mod(p);
            x2 = AA.multiply(BB).mod(p);
            z2 = E.multiply(AA.add(a24.multiply(E))).mod(p);
        }
        // Undoes the swap still pending after bit 0.
        if (swap) { x2 = x3; z2 = z3; }
        // z^(p-2) is the inverse of z, and when z2 is 0 the output is 0.
        putLe(x2.multiply(z2.modPow(p.subtract(BigInteger.valueOf(2)), p)).mod(p), out, 0, len);
    }

    public static void agreeX25519(byte[] scalar, byte[] u, byte[] out) { ladder(scalar, u, out, true); }

    public static void agreeX448(byte[] scalar, byte[] u, byte[] out) { ladder(scalar, u, out, false); }
}
