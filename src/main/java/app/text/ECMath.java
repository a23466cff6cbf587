/*
 * Every operation converts its ByteWriter inputs to BigInteger, computes, and writes the result
 * with ByteWriter.set, so the t1, t2 and scratch arguments are never touched. Point addition for
 * each field is a private function on BigInteger pairs, with null as infinity. scalarMultiply runs
 * one double-and-add loop over whichever addition it is given, and put turns null into size-0
 * outputs. Binary-field elements are bit-string polynomials, multiplied by mulBinary and inverted
 * by invBinary.
 */
package app.text;

import java.math.BigInteger;
import java.util.function.BinaryOperator;

/**
 * Field and point arithmetic for the short Weierstrass curves of CurveParams: y^2 = x^3 + ax + b
 * over a prime field, and y^2 + xy = x^3 + ax^2 + b over GF(2^m), where p is the reduction
 * polynomial as a bit string. Points are affine; an empty x (size 0) is the point at infinity.
 * The format argument names the curve's fast reduction and does not change the result.
 */
public class ECMath {
    private static BigInteger v(ByteWriter a) { return ByteWriter.value(a); }

    /**
     * BigInteger.mod never returns a negative, so results fall in 0..p-1; e.g. subtractMod of 3
     * and 5 with p = 7 gives 5.
     */
    public static void addMod(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter out) { ByteWriter.set(out, v(a).add(v(b)).mod(v(p))); }

    public static void subtractMod(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter out) { ByteWriter.set(out, v(a).subtract(v(b)).mod(v(p))); }

    public static void multiplyModPrime(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter t1, ByteWriter t2, int format, ByteWriter out) {
        ByteWriter.set(out, v(a).multiply(v(b)).mod(v(p)));
    }

    public static void divideMod(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter out) {
        // modInverse throws ArithmeticException when b has no inverse mod p, such as b = 0.
        ByteWriter.set(out, v(a).multiply(v(b).modInverse(v(p))).mod(v(p)));
    }

    /** Compares the values of a and b: -1, 0 or 1. */
    public static int compareMod(ByteWriter a, ByteWriter b, ByteWriter p) { return v(a).compareTo(v(b)); }

    public static boolean isZeroMod(ByteWriter a, ByteWriter p) { return v(a).mod(v(p)).signum() == 0; }

    /** Big-endian bytes of a in exactly len bytes (high bytes cut or zero-filled). */
    public static byte[] toBytes(ByteWriter a, int len) {
        // toByteArray may add a leading zero sign byte, and that is what gets cut; e.g. 255
        // becomes {0, -1}, so len 1 yields {-1} and len 3 yields {0, 0, -1}.
        byte[] b = v(a).toByteArray(), out = new byte[len];
        int n = Math.min(len, b.length);
        System.arraycopy(b, b.length - n, out, len - n, n);
        return out;
    }

    // ---- prime field curves
    private static BigInteger[] addPrime(BigInteger[] P, BigInteger[] Q, BigInteger a, BigInteger p) {
        // null is the point at infinity, the identity for addition.
        if (P == null) return Q;
        if (Q == null) return P;
        BigInteger l;
        // Equal x means Q is P or its negative. A zero y sum gives infinity, which also covers
        // doubling a point with y = 0; otherwise the tangent slope (3x^2 + a)/2y is used.
        if (P[0].equals(Q[0])) {
            if (P[1].add(Q[1]).mod(p).signum() == 0) return null;
            l = P[0].pow(2).multiply(BigInteger.valueOf(3)).add(a).multiply(P[1].shiftLeft(1).modInverse(p)).mod(p);
        } else {
            l = Q[1].subtract(P[1]).multiply(Q[0].subtract(P[0]).modInverse(p)).mod(p);
        }
        // x3 = l^2 - x1 - x2 and y3 = l(x1 - x3) - y1, with the slope l from the chord (y2 -
        // y1)/(x2 - x1) when the x values differ.
        BigInteger x = l.pow(2).subtract(P[0]).subtract(Q[0]).mod(p);
        return new BigInteger[] {x, l.multiply(P[0].subtract(x)).subtract(P[1]).mod(p)};
    }

    private static void put(BigInteger[] R, ByteWriter outX, ByteWriter outY) {
        // Infinity has no coordinates, so both outputs are marked empty instead.
        if (R == null) { outX.size = 0; outY.size = 0; return; }
        ByteWriter.set(outX, R[0]);
        ByteWriter.set(outY, R[1]);
    }

    /** k * (x, y) by double-and-add over the curve's point addition. */
    private static void scalarMultiply(ByteWriter x, ByteWriter y, ByteWriter k, BinaryOperator<BigInteger[]> add, ByteWriter outX, ByteWriter outY) {
        BigInteger[] R = null, P = {v(x), v(y)};
        BigInteger kk = v(k);
        // R starts at infinity and, for each bit from the top, doubles and then adds P on a set
        // bit: k = 5 (101) goes P, 2P, 5P; k = 0 never loops and yields infinity.
        for (int i = kk.bitLength() - 1; i >= 0; i--) {
            R = add.apply(R, R);
            if (kk.testBit(i)) R = add.apply(R, P);
        }
        put(R, outX, outY);
    }

    public static void scalarMultiplyPrime(ByteWriter x, ByteWriter y, ByteWriter p, ByteWriter a, ByteWriter k, int format, ByteWriter outX, ByteWriter outY) {
        BigInteger A = v(a), M = v(p);
        scalarMultiply(x, y, k, (P, Q) -> addPrime(P, Q, A, M), outX, outY);
    }

    /** True when (x, y) lies on the prime-field curve. */
    public static boolean verifyTwisted(ByteWriter x, ByteWriter y, ByteWriter a, ByteWriter b, ByteWriter p, int format) {
        BigInteger X = v(x), P = v(p);
        // Checks that y^2 - (x^3 + ax + b) is 0 mod p.
        return v(y).pow(2).subtract(X.pow(3).add(v(a).multiply(X)).add(v(b))).mod(P).signum() == 0;
    }

    /** y with y^2 = x^3 + ax + b and low bit parity; false when x has no such y. */
    public static boolean decompressPoint(int parity, ByteWriter x, ByteWriter a, ByteWriter b, ByteWriter p, int format, ByteWriter yOut) {
        // EdMath.sqrt returns null when r has no root; its method suits p of 3 or 5 mod 8.
        BigInteger P = v(p), X = v(x), r = X.pow(3).add(v(a).multiply(X)).add(v(b)).mod(P), y = EdMath.sqrt(r, P);
        if (y == null) return false;
        // The other root is p - y; for y = 0 that reduces back to 0, which is kept whatever the
        // parity.
        if (y.testBit(0) != (parity == 1)) y = P.subtract(y).mod(P);
        ByteWriter.set(yOut, y);
        return true;
    }

    // ---- binary field curves
    static BigInteger mulBinary(BigInteger a, BigInteger b, BigInteger f) {
        BigInteger r = BigInteger.ZERO;
        // Multiplies by shift and XOR without carries, then reduces by XORing in f shifted under
        // the top bit; e.g. x times x with f = x^2 + x + 1 (7): 4 becomes 4 ^ 7 = 3, that is x +
        // 1.
        for (int i = b.bitLength() - 1; i >= 0; i--) {
            r = r.shiftLeft(1);
            if (b.testBit(i)) r = r.xor(a);
        }
        for (int n = f.bitLength(); r.bitLength() >= n; ) r = r.xor(f.shiftLeft(r.bitLength() - n));
        return r;
    }

    static BigInteger invBinary(BigInteger a, BigInteger f) {
        // Extended Euclid on polynomials keeps g1*a = u and g2*a = w mod f, cancelling the leading
        // term until u is 1; e.g. a = 2 and f = 7 end with g1 = 3, and 2 times 3 reduces to 1. An
        // a that reduces to 0 skips the loop and returns 1.
        BigInteger u = a, w = f, g1 = BigInteger.ONE, g2 = BigInteger.ZERO;
        for (int n = f.bitLength(); u.bitLength() >= n; ) u = u.xor(f.shiftLeft(u.bitLength() - n));
        while (u.bitLength() > 1) {
            int j = u.bitLength() - w.bitLength();
            if (j < 0) {
                BigInteger t = u; u = w; w = t; t = g1; g1 = g2; g2 = t; j = -j;
            }
            u = u.xor(w.shiftLeft(j));
            g1 = g1.xor(g2.shiftLeft(j));
        }
        return mulBinary(g1, BigInteger.ONE, f);
    }

    /**
     * Addition in GF(2^m) is XOR and needs no reduction, so p is not used.
     */
    public static void addBinary(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter out) { ByteWriter.set(out, v(a).xor(v(b))); }

    public static void multiplyBinary(ByteWriter a, ByteWriter b, ByteWriter p, int format, ByteWriter scratch, ByteWriter out) {
        ByteWriter.set(out, mulBinary(v(a), v(b), v(p)));
    }

    public static void squareBinary(ByteWriter a, ByteWriter p, int format, ByteWriter out) { ByteWriter.set(out, mulBinary(v(a), v(a), v(p))); }

    public static void divideBinary(ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter out) {
        ByteWriter.set(out, mulBinary(v(a), invBinary(v(b), v(p)), v(p)));
    }

    private static BigInteger[] addBin(BigInteger[] P, BigInteger[] Q, BigInteger a, BigInteger f) {
        if (P == null) return Q;
        if (Q == null) return P;
        BigInteger l, x;
        if (P[0].equals(Q[0])) {
            // With equal x, a different y is the negative (x, x + y), and x = 0 is its own
            // negative; both cases give infinity.
            if (!P[1].equals(Q[1]) || P[0].signum() == 0) return null;
            // Doubling uses slope x + y/x and x3 = l^2 + l + a.
            l = P[0].xor(mulBinary(P[1], invBinary(P[0], f), f));
            x = mulBinary(l, l, f).xor(l).xor(a);
        } else {
            // Adding uses slope (y1 + y2)/(x1 + x2) and x3 = l^2 + l + x1 + x2 + a.
            l = mulBinary(P[1].xor(Q[1]), invBinary(P[0].xor(Q[0]), f), f);
            x = mulBinary(l, l, f).xor(l).xor(P[0]).xor(Q[0]).xor(a);
        }
        // y3 = l(x1 + x3) + x3 + y1 in both cases.
        return new BigInteger[] {x, mulBinary(l, P[0].xor(x), f).xor(x).xor(P[1])};
    }

    public static void scalarMultiplyBinary(ByteWriter x, ByteWriter y, ByteWriter a, ByteWriter b, ByteWriter p, ByteWriter k, int format, ByteWriter outX, ByteWriter outY) {
        BigInteger A = v(a), F = v(p);
        scalarMultiply(x, y, k, (P, Q) -> addBin(P, Q, A, F), outX, outY);
    }

    /** True when (x, y) lies on the binary-field curve. */
    public static boolean verifyStandard(ByteWriter x, ByteWriter y, ByteWriter a, ByteWriter b, ByteWriter p, int format) {
        BigInteger X = v(x), Y = v(y), f = v(p), x2 = mulBinary(X, X, f);
        BigInteger l = mulBinary(Y, Y, f).xor(mulBinary(X, Y, f));
        return l.equals(mulBinary(x2, X, f).xor(mulBinary(v(a), x2, f)).xor(v(b)));
    }

    /** The compression bit of a binary-field point: the low bit of y/x (0 when x is 0). */
    public static int computeParity(ByteWriter x, ByteWriter y, ByteWriter p, int format) {
        // x = 0 has no y/x, so its bit is fixed at 0.
        if (v(x).signum() == 0) return 0;
        return mulBinary(v(y), invBinary(v(x), v(p)), v(p)).testBit(0) ? 1 : 0;
    }

    /** Binary-field y for x and the compression bit, by the half-trace (odd degree). */
    public static boolean decompressPointFast(int parity, ByteWriter x, ByteWriter a, ByteWriter b, ByteWriter p, int format, ByteWriter yOut) {
        BigInteger X = v(x), f = v(p), z;
        int m = f.bitLength() - 1;
        // For x = 0 the equation leaves y^2 = b, and squaring b m - 1 times gives its square root.
        if (X.signum() == 0) {
            z = v(b);
            for (int i = 0; i < m - 1; i++) z = mulBinary(z, z, f);
            ByteWriter.set(yOut, z);
            return true;
        }
        // Dividing by x^2 with y = xz turns the curve into z^2 + z = beta, where beta = x + a +
        // b/x^2.
        BigInteger ix = invBinary(X, f), beta = X.xor(v(a)).xor(mulBinary(v(b), mulBinary(ix, ix, f), f));
        z = beta;
        // Each pass squares twice and adds beta^(4^i) for i up to (m - 1)/2; m = 163 gives 82
        // terms in all.
        for (int i = 1, t = 0; i <= (m - 1) / 2; i++) {
            for (t = 0; t < 2; t++) beta = mulBinary(beta, beta, f);
            z = z.xor(beta);
        }
        beta = mulBinary(z, z, f).xor(z);
        // If z^2 + z misses beta, there is no solution and no point has this x.
        if (!beta.equals(X.xor(v(a)).xor(mulBinary(v(b), mulBinary(ix, ix, f), f)))) return false;
        // z and z + 1 both solve the equation; the parity picks one by its low bit, then y = xz.
        if (z.testBit(0) != (parity == 1)) z = z.xor(BigInteger.ONE);
        ByteWriter.set(yOut, mulBinary(X, z, f));
        return true;
    }

    /** The reduction polynomial x^degree + x^k3 + x^k2 + x^k1 + 1 (k2 = k3 = 0 for a trinomial). */
    public static void writeParams(ByteWriter out, int degree, int k1, int k2, int k3) {
        // e.g. degree 163 with k1 = 3, k2 = 6 and k3 = 7 sets bits 163, 7, 6, 3 and 0; when k2 is
        // 0, k3 is not read.
        BigInteger f = BigInteger.ONE.setBit(degree).setBit(k1);
        if (k2 != 0) f = f.setBit(k2).setBit(k3);
        ByteWriter.set(out, f);
    }

    public static void readParams(ByteWriter in, int[] degree, int[] k1, int[] k2, int[] k3) {
        BigInteger f = v(in);
        int[] k = new int[3];
        int n = 0;
        degree[0] = f.bitLength() - 1;
        // Collects up to three set bits between 0 and the degree, lowest first, so a trinomial
        // leaves k2 and k3 at 0, and writeParams with k1 < k2 < k3 reads back the same.
        for (int i = 1; i < degree[0] && n < 3; i++) if (f.testBit(i)) k[n++] = i;
        k1[0] = k[0];
        k2[0] = k[1];
        k3[0] = k[2];
    }
}
