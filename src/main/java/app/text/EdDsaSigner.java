/*
 * Signs, verifies and derives secrets with two families of keys: Edwards keys (32-byte "25519" and
 * 57-byte "448" raw forms, handled by EdMath) and short-Weierstrass curve keys over prime or
 * binary fields (coordinates and scalars held in ByteWriter word arrays, point arithmetic in
 * ECMath). Every operation reads the single keyData payload; the flags prehashed, context,
 * variant, strictCanonical, initialized and disposed pick the branch and the output format.
 * deriveSecret and verifyTwoScalar do the curve-signature arithmetic and only hand Edwards keys to
 * sign and verify when prehashed is set. getKeyPair creates a key only when none with a public
 * part is held, and returns a copy.
 */
package app.text;

import nts.*;

public class EdDsaSigner extends ArrayHolder {
	public static final String ENCODING_PREFIX_A = Strings.joinInts(0, 17, 95);
	public static final String ENCODING_PREFIX_B = Strings.joinInts(17, 4, 118);
	public static final String ENCODING_PREFIX_C = Strings.joinInts(21, 4, 28);
	public static final String ENCODING_PREFIX_D = Strings.joinInts(25, 7, 5);
	public static final String CURVE_NAME;
	public static byte[] EMPTY_BYTES;
	public static final String KEY_SIZE_MSG;
	public static final String SECRET_SIZE_MSG;
	public static final String SIGNATURE_SIZE_MSG;
	public static final String MESSAGE_SIZE_MSG;
	public static final String CONTEXT_TOO_LONG_MSG;
	public static final byte[] DOM_PREFIX_PLAIN;
	public static final byte[] DOM_PREFIX_CTX;
	public static final byte[] DOM_PREFIX_448_PLAIN;
	public static final byte[] DOM_PREFIX_448_CTX;
	/**
	 * The key every instance method works on; setKey and decodeKey overwrite it in place, while
	 * getKeyPair replaces the reference only after a new key has been generated in full.
	 */
	public KeyPayload keyData = new KeyPayload();
	/**
	 * Zero makes deriveSecret return the raw r followed by s at fixed width, and lets
	 * strictCanonical choose modular reduction of the hash; any other value makes deriveSecret
	 * return Bytes.encodeDerSignature output.
	 */
	public int variant = 0;
	/**
	 * Handed unchanged to KeyPayload.verify by checkKeyReady and setKey; this class never writes
	 * it.
	 */
	public boolean initialized = false;
	/**
	 * When set, a hash at or above the group order is reduced modulo the order instead of being
	 * cut to the order's bit length (deriveSecret only when variant is 0, verifyTwoScalar only for
	 * a signature that is not DER).
	 */
	public boolean strictCanonical = false;
	/**
	 * Starts as the shared zero-length array, so the context length checks in sign and verify see
	 * 0 rather than null until a caller sets a context.
	 */
	public byte[] context = EMPTY_BYTES;
	/**
	 * Selects the prehash branches of sign and verify, which demand a message of exactly 64 bytes;
	 * deriveSecret and verifyTwoScalar reject Edwards keys unless it is set.
	 */
	public boolean prehashed = false;
	/**
	 * Once true, sign, verify and deriveSecret throw before doing any work; getKeyPair throws only
	 * when it would have to generate a key, and still returns a copy of an existing key.
	 */
	public boolean disposed = false;

	static {
		Strings.joinInts(32, 16, 9);
		CURVE_NAME = Strings.joinInts(48, 8, 1);
		Strings.joinInts(56, 10, 70);
		Strings.joinInts(66, 10, 28);
		Strings.joinInts(76, 10, 11);
		Strings.joinInts(86, 5, 86);
		Strings.joinInts(91, 39, 59);
		EMPTY_BYTES = new byte[0];
		KEY_SIZE_MSG = Strings.joinInts(1948, 24, 9);
		SECRET_SIZE_MSG = Strings.joinInts(1972, 31, 5);
		Strings.joinInts(2003, 31, 36);
		SIGNATURE_SIZE_MSG = Strings.joinInts(2034, 30, 96);
		MESSAGE_SIZE_MSG = Strings.joinInts(2064, 23, 109);
		CONTEXT_TOO_LONG_MSG = Strings.joinInts(2087, 28, 63);
		// The four byte tables below are each fed to the hash ahead of the context length and the
		// context; the first pair is used on the 32-byte key paths and the second pair on the
		// 57-byte paths with KeccakDigest.
		DOM_PREFIX_PLAIN = new byte[] { 83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53, 49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 0 };
		DOM_PREFIX_CTX = new byte[] { 83, 105, 103, 69, 100, 50, 53, 53, 49, 57, 32, 110, 111, 32, 69, 100, 50, 53, 53, 49, 57, 32, 99, 111, 108, 108, 105, 115, 105, 111, 110, 115, 1 };
		DOM_PREFIX_448_PLAIN = new byte[] { 83, 105, 103, 69, 100, 52, 52, 56, 0 };
		DOM_PREFIX_448_CTX = new byte[] { 83, 105, 103, 69, 100, 52, 52, 56, 1 };
	}

	/**
	 * Indexes 0 to 6 and any unmatched index pick a hash from Bytes.getHash, and 7 to 11 pick a
	 * block cipher from Bytes.getBlockCipher. first and second are fed whole, last goes in through
	 * doFinal, and the writer's output comes back from Bytes.getDigestBytes. key is read only for
	 * the cipher indexes.
	 */
	public static byte[] runCipher(int algorithm, byte[] first, byte[] second, byte[] last, byte[] key) {
		StreamWriter writer;
		String name;
		switch (algorithm) {
			case 0: name = Strings.joinInts(1335, 4, 119);
				writer = Bytes.getHash(name);
				break;
			case 1: name = Strings.joinInts(1347, 6, 37);
				writer = Bytes.getHash(name);
				break;
			case 2: name = Strings.joinInts(1363, 6, 103);
				writer = Bytes.getHash(name);
				break;
			case 3: name = Strings.joinInts(1379, 6, 92);
				writer = Bytes.getHash(name);
				break;
			case 4: name = Strings.joinInts(1395, 3, 30);
				writer = Bytes.getHash(name);
				break;
			case 5: name = Strings.joinInts(1398, 3, 12);
				writer = Bytes.getHash(name);
				break;
			case 6: name = Strings.joinInts(1401, 3, 0);
				writer = Bytes.getHash(name);
				break;
			case 7: name = Strings.joinInts(1339, 8, 126);
				writer = Bytes.getBlockCipher(name);
				break;
			case 8: name = Strings.joinInts(1353, 10, 115);
				writer = Bytes.getBlockCipher(name);
				break;
			case 9: name = Strings.joinInts(1369, 10, 74);
				writer = Bytes.getBlockCipher(name);
				break;
			case 10: name = Strings.joinInts(1385, 10, 80);
				writer = Bytes.getBlockCipher(name);
				break;
			case 11: name = Strings.joinInts(1404, 7, 100);
				writer = Bytes.getBlockCipher(name);
				break;
			default: name = Strings.joinInts(1411, 4, 37);
				writer = Bytes.getHash(name);
				break;
		}
		// The hashes are never keyed, so for indexes outside 7..11 the key argument is ignored and
		// may be null.
		if (algorithm >= 7 && algorithm <= 11) {
			((BlockCipher) writer).init(key);
		}
		int firstLength = first.length;
		writer.update(first, 0, firstLength);
		System.arraycopy(first, 0, first, 0, firstLength);
		int secondLength = second.length;
		writer.update(second, 0, secondLength);
		System.arraycopy(second, 0, second, 0, secondLength);
		// doFinal has to come after both update calls; moving it earlier would produce the output
		// without first and second in it.
		writer.doFinal(last, 0, last.length);
		return Bytes.getDigestBytes(writer);
	}
	/**
	 * Turns a DER-encoded signature into raw r followed by s, with each half passed through
	 * KeyPayload.trimToLength using the width from KeyPayload.byteLength(keyType); with a width of
	 * 32, for example, the result is 64 bytes. When the input is not DER, the same array is
	 * returned unchanged.
	 */
	public static byte[] prepareKey(byte[] signature, int keyType) {
		DerSignatureParts parts = new DerSignatureParts();
		if (!Bytes.parseDerSignature(signature, parts)) {
			return signature;
		}
		int componentLength = KeyPayload.byteLength(keyType);
		parts.firstBytes = KeyPayload.trimToLength(parts.firstBytes, componentLength);
		byte[] s = parts.secondBytes = KeyPayload.trimToLength(parts.secondBytes, componentLength);
		byte[] r = parts.firstBytes;
		byte[] result = new byte[r.length + s.length];
		System.arraycopy(r, 0, result, 0, r.length);
		byte[] sBytes = parts.secondBytes;
		System.arraycopy(sBytes, 0, result, parts.firstBytes.length, sBytes.length);
		return result;
	}
	/**
	 * Key agreement: type-five peers use the 32-byte X25519 routine and type-six peers the 56-byte
	 * X448 routine, ignoring the curve parameters. Any other peer goes through a Weierstrass
	 * scalar multiplication of its point, and the x coordinate of the result is returned.
	 */
	public static byte[] computeSharedSecret(byte[] scalar, KeyPayload peer, boolean applyCofactor) throws CodecException {
		if (peer.isTypeFive()) {
			byte[] shared = new byte[32];
			EdMath.agreeX25519(scalar, peer.rawPublic, shared);
			return shared;
		}
		if (peer.isTypeSix()) {
			byte[] shared = new byte[56];
			EdMath.agreeX448(scalar, peer.rawPublic, shared);
			return shared;
		}
		CurveParams params = peer.getCurveParams();
		byte[] peerX = peer.publicX;
		byte[] peerY = peer.publicY;
		byte[] order = params.order;
		byte[] prime = params.prime;
		byte[] curveA = params.a;
		byte[] curveB = params.b;
		int format = params.format;
		int fieldType = params.fieldType;
		ByteWriter pointX = new ByteWriter();
		ByteWriter pointY = new ByteWriter();
		ByteWriter aValue = new ByteWriter();
		ByteWriter bValue = new ByteWriter();
		ByteWriter n = new ByteWriter();
		ByteWriter p = new ByteWriter();
		ByteWriter k = new ByteWriter();
		ByteWriter resultX = new ByteWriter();
		ByteWriter resultY = new ByteWriter();
		ByteWriter.fromBytes(peerX, 0, peerX.length, pointX);
		ByteWriter.fromBytes(peerY, 0, peerY.length, pointY);
		ByteWriter.fromBytes(order, 0, order.length, n);
		ByteWriter.fromBytes(scalar, 0, scalar.length, k);
		ByteWriter.fromBytes(prime, 0, prime.length, p);
		ByteWriter.fromBytes(curveA, 0, curveA.length, aValue);
		ByteWriter.fromBytes(curveB, 0, curveB.length, bValue);
		// Repeated addition turns k into cofactor times the original scalar: for a cofactor of 4
		// the loop runs for i = 2, 3, 4 and adds the original three times, giving 4k. The multiple
		// is not reduced modulo the order.
		if (applyCofactor && params.cofactor > 1) {
			ByteWriter original = new ByteWriter();
			ByteWriter.copy(original, k);
			for (int i = 2; i <= params.cofactor; i++) {
				ByteWriter.add(k, original, k);
			}
		}
		// 24577 selects prime-field arithmetic and 24578 selects binary-field arithmetic; any
		// other value throws instead of giving a secret.
		if (fieldType == 24577) {
			ECMath.scalarMultiplyPrime(pointX, pointY, p, aValue, k, format, resultX, resultY);
		} else {
			if (fieldType != 24578) {
				throw new CodecException(Strings.joinInts(1318, 17, 41));
			}
			ECMath.scalarMultiplyBinary(pointX, pointY, aValue, bValue, p, k, format, resultX, resultY);
		}
		// The words are 32-bit ints, so size * 4 is the full byte width of x, which may be wider
		// than the field.
		byte[] shared = ECMath.toBytes(resultX, resultX.size * 4);
		int bits;
		if (params.fieldType == 24578) {
			bits = params.fieldDegree;
		} else {
			bits = CurveParams.bitLength(params.prime);
		}
		// Rounds the bit count up to whole bytes and keeps only the low-order end of x: a 521-bit
		// prime gives (521 + 7) >>> 3 = 66 bytes, and a binary field of degree 233 gives 30. A
		// shorter x is returned as it is, without padding.
		bits += 7;
		int length = bits >>> 3;
		if (shared.length > length) {
			byte[] trimmed = new byte[length];
			System.arraycopy(shared, shared.length - length, trimmed, 0, length);
			return trimmed;
		}
		return shared;
	}
	/**
	 * Joins five arrays in order into one new array. The first three must not be null; a null
	 * fourth or fifth counts as zero length and is skipped.
	 */
	public static byte[] concat(byte[] first, byte[] second, byte[] third, byte[] fourth, byte[] fifth) {
		byte[] result = new byte[first.length + second.length + third.length + (fourth != null ? fourth.length : 0) + (fifth != null ? fifth.length : 0)];
		System.arraycopy(first, 0, result, 0, first.length);
		int offset = first.length;
		System.arraycopy(second, 0, result, offset, second.length);
		offset += second.length;
		System.arraycopy(third, 0, result, offset, third.length);
		offset += third.length;
		if (fourth != null) {
			System.arraycopy(fourth, 0, result, offset, fourth.length);
			offset += fourth.length;
		}
		if (fifth != null) {
			System.arraycopy(fifth, 0, result, offset, fifth.length);
		}
		return result;
	}
	/**
	 * Splits a raw signature into equal halves using integer division, so with an odd length such
	 * as 65 each half is 32 bytes and the last byte is left out of the DER output.
	 */
	public static byte[] rawToDer(byte[] signature) {
		int half = signature.length / 2;
		byte[] r = new byte[half];
		byte[] s = new byte[half];
		System.arraycopy(signature, 0, r, 0, half);
		System.arraycopy(signature, half, s, 0, half);
		return Bytes.encodeDerSignature(r, s);
	}
	/**
	 * Makes a curve signature over an already computed hash passed as message, returning r and s
	 * in the form chosen by variant. Edwards keys are sent to sign, and only in prehashed mode.
	 * The checks run in a fixed order: null hash, missing public coordinates, missing private
	 * scalar, disposed, empty curve parameters, and then checkKeyReady.
	 */
	public byte[] deriveSecret(byte[] message) throws CodecException {
		if (keyData.isEdDsaType()) {
			if (!prehashed) {
				throw new OperationException(Strings.joinInts(237, 39, 10));
			}
			return sign(message);
		}
		if (message == null) {
			throw new ParameterException(Strings.joinInts(276, 7, 40));
		}
		KeyPayload key = keyData;
		if (key.publicX == null || key.publicY == null) {
			throw new CodecException(Strings.joinInts(283, 37, 65));
		}
		if (key.privateScalar == null) {
			throw new CodecException(Strings.joinInts(320, 34, 123));
		}
		if (disposed) {
			throw new OperationException(702, Strings.joinInts(924, 16, 56));
		}
		CurveParams params = key.getCurveParams();
		byte[] order = params.order;
		byte[] prime = params.prime;
		byte[] seed = keyData.privateScalar;
		byte[] curveA = params.a;
		byte[] curveB = params.b;
		byte[] gx = params.gx;
		byte[] gy = params.gy;
		int format = params.format;
		int fieldType = params.fieldType;
		if (order == null || order.length == 0 || prime == null || prime.length == 0 || seed == null || seed.length == 0 || curveA == null || curveA.length == 0 || curveB == null || curveB.length == 0 || gx == null || gx.length == 0 || gy == null || gy.length == 0) {
			throw new CodecException(Strings.joinInts(1071, 17, 73));
		}
		checkKeyReady();
		ByteWriter hashValue = new ByteWriter();
		ByteWriter baseX = new ByteWriter();
		ByteWriter baseY = new ByteWriter();
		ByteWriter aValue = new ByteWriter();
		ByteWriter bValue = new ByteWriter();
		ByteWriter n = new ByteWriter();
		ByteWriter p = new ByteWriter();
		ByteWriter d = new ByteWriter();
		ByteWriter r = new ByteWriter();
		ByteWriter s = new ByteWriter();
		ByteWriter pointX = new ByteWriter();
		ByteWriter pointY = new ByteWriter();
		ByteWriter k = new ByteWriter();
		ByteWriter kInverse = new ByteWriter();
		ByteWriter temp = new ByteWriter();
		ByteWriter.fromBytes(prime, 0, prime.length, p);
		ByteWriter.fromBytes(order, 0, order.length, n);
		CurveParams.encodeFieldElement(gx, p, baseX);
		CurveParams.encodeFieldElement(gy, p, baseY);
		CurveParams.encodeFieldElement(curveA, p, aValue);
		CurveParams.encodeFieldElement(curveB, p, bValue);
		// Byte width of the group order; r and s are each written at this width, so a 256-bit
		// order gives 32 bytes each and a 64-byte raw signature.
		int length = ByteWriter.bitLength(n) + 7 >> 3;
		ByteWriter.fromBytes(message, 0, message.length, hashValue);
		ByteWriter.fromBytes(seed, 0, seed.length, d);
		// the hash is either reduced modulo the order or cut to the order's bit length
		if (variant == 0 && strictCanonical) {
			if (ByteWriter.isGreaterOrEqual(hashValue, n)) {
				ByteWriter.mod(hashValue, n, temp);
				ByteWriter.copy(hashValue, temp);
			}
		} else {
			// The excess is counted from the hash's full byte length: a 64-byte hash against a
			// 256-bit order has 512 - 256 = 256 excess bits, which leaves only its top 256 bits.
			int excessBits = (message.length << 3) - ByteWriter.bitLength(n);
			if (excessBits > 0) {
				ByteWriter.shiftRight(hashValue, excessBits);
			}
		}
		do {
			// (length + 3) >> 2 is the number of 32-bit words needed to cover the order's bytes,
			// so 32 bytes give 8 random words, which are then reduced modulo n.
			ByteWriter.randomize(k, length + 3 >> 2);
			ByteWriter.mod(k, n, temp);
			if (ByteWriter.isZero(temp)) {
				// k = temp + 1, carrying across the words
				int size = temp.size;
				if (size > 768) {
					throw new CodecException(ByteWriter.OVERFLOW_MSG);
				}
				k.size = size;
				if (temp.size != 0) {
					int low = temp.words[0];
					// The unsigned test is true only when the low word is 0xFFFFFFFF. Adding one
					// then wraps it to zero and sends a carry upward: every following all-ones
					// word becomes zero, and the first other word gets +1, so words [0xFFFFFFFF,
					// 5] become [0, 6].
					if ((low & 0xffffffffL) > 4294967295L - (1 & 0xffffffffL)) {
						int[] words = k.words;
						low++;
						words[0] = low;
						int index = 1;
						int tempSize;
						while (true) {
							tempSize = temp.size;
							if (index >= tempSize || temp.words[index] != -1) {
								break;
							}
							k.words[index] = 0;
							index++;
						}
						// If the carry passed every word, a new top word of 1 is added and the
						// size grows by one, capped at 768 words like the size check above.
						if (index < tempSize) {
							k.words[index] = temp.words[index] + 1;
						} else {
							int kSize = k.size;
							if (kSize >= 768) {
								throw new CodecException(ByteWriter.OVERFLOW_MSG);
							}
							k.words[index] = 1;
							kSize++;
							k.size = kSize;
						}
					} else {
						int[] words = k.words;
						low++;
						words[0] = low;
						for (int index = 1; index < temp.size; index++) {
							k.words[index] = temp.words[index];
						}
					}
				}
			} else {
				ByteWriter.copy(k, temp);
			}
			if (fieldType == 24577) {
				ECMath.scalarMultiplyPrime(baseX, baseY, p, aValue, k, format, pointX, pointY);
			} else {
				if (fieldType != 24578) {
					throw new CodecException(Strings.joinInts(1088, 17, 78));
				}
				ECMath.scalarMultiplyBinary(baseX, baseY, aValue, bValue, p, k, format, pointX, pointY);
			}
			// r is the x coordinate of k·G reduced modulo n; a zero r would make the signature
			// invalid, so a new random k is drawn until r is nonzero.
			ByteWriter.mod(pointX, n, r);
		} while (ByteWriter.isZero(r));
		// s = k⁻¹ · (d·r + h) mod n. pointX and pointY are reused as scratch for the products
		// because the nonce point is no longer needed.
		ByteWriter.modInverse(k, n, temp, kInverse);
		ByteWriter.multiply(d, r, pointY);
		ByteWriter.add(pointY, hashValue, pointX);
		ByteWriter.multiply(pointX, kInverse, pointY);
		ByteWriter.mod(pointY, n, s);
		byte[] rBytes = ECMath.toBytes(r, length);
		byte[] sBytes = ECMath.toBytes(s, length);
		byte[] result = variant == 0 ? new byte[rBytes.length + sBytes.length] : Bytes.encodeDerSignature(rBytes, sBytes);
		if (variant == 0) {
			System.arraycopy(rBytes, 0, result, 0, rBytes.length);
			System.arraycopy(sBytes, 0, result, rBytes.length, sBytes.length);
		}
		return result;
	}
	/**
	 * Returns a copy of the held key and generates one first when keyData has no public part.
	 * Curve types get a random scalar in [1, n-1] and its multiple of the generator; the other
	 * types get random raw bytes with a derived public key. Any failure, including a checked
	 * CodecException, is rethrown unchanged through sneakyThrow, and keyData is replaced only
	 * after generation has succeeded.
	 */
	public KeyPayload getKeyPair(boolean fullCopy) {
		try {
			if (!keyData.hasPublicKey()) {
				if (disposed) {
					if (keyData.isLegacyType()) {
						throw new OperationException(702, Strings.joinInts(956, 16, 84));
					}
					throw new OperationException(Strings.joinInts(173, 27, 6));
				}
				int typeId = keyData.typeId;
				KeyPayload generated;
				if (typeId == 0 || typeId == 1 || typeId == 2 || typeId == 7 || typeId == 8 || typeId == 9 || typeId == 10) {
					generated = new KeyPayload();
					generated.typeId = typeId;
					CurveParams params = generated.getCurveParams();
					ByteWriter baseX = new ByteWriter();
					ByteWriter baseY = new ByteWriter();
					ByteWriter aValue = new ByteWriter();
					ByteWriter bValue = new ByteWriter();
					ByteWriter n = new ByteWriter();
					ByteWriter p = new ByteWriter();
					ByteWriter d = new ByteWriter();
					ByteWriter publicX = new ByteWriter();
					ByteWriter publicY = new ByteWriter();
					ByteWriter random = new ByteWriter();
					byte[] prime = params.prime;
					ByteWriter.fromBytes(prime, 0, prime.length, p);
					byte[] order = params.order;
					ByteWriter.fromBytes(order, 0, order.length, n);
					CurveParams.encodeFieldElement(params.gx, p, baseX);
					CurveParams.encodeFieldElement(params.gy, p, baseY);
					CurveParams.encodeFieldElement(params.a, p, aValue);
					CurveParams.encodeFieldElement(params.b, p, bValue);
					// A random value of n.size words is reduced modulo n, and the draw is repeated
					// while the result is zero, so d always falls in [1, n-1].
					do {
						ByteWriter.randomize(random, n.size);
						ByteWriter.mod(random, n, d);
					} while (ByteWriter.isZero(d));
					int scalarLength = CurveParams.bitLength(params.order) + 7 >>> 3;
					int fieldType = params.fieldType;
					int coordinateLength;
					if (fieldType == 24577) {
						coordinateLength = CurveParams.bitLength(params.prime) + 7 >>> 3;
						ECMath.scalarMultiplyPrime(baseX, baseY, p, aValue, d, params.format, publicX, publicY);
					} else {
						if (fieldType != 24578) {
							throw new CodecException(Strings.composeTextD(134, 17, 21));
						}
						// For the binary field, params.prime has one more bit than the field
						// degree, so subtracting one before the rounding gives the byte width of
						// the degree: a bit length of 234 gives (234 + 6) >>> 3 = 30.
						coordinateLength = CurveParams.bitLength(params.prime) + 7 - 1 >>> 3;
						ECMath.scalarMultiplyBinary(baseX, baseY, aValue, bValue, p, d, params.format, publicX, publicY);
					}
					generated.privateScalar = ECMath.toBytes(d, scalarLength);
					generated.publicX = ECMath.toBytes(publicX, coordinateLength);
					generated.publicY = ECMath.toBytes(publicY, coordinateLength);
				} else {
					generated = new KeyPayload();
					generated.typeId = typeId;
					int keyLength = generated.getByteLength();
					generated.rawPrivate = new byte[keyLength];
					generated.rawPublic = new byte[keyLength];
					Bytes.fillRandom(generated.rawPrivate);
					if (generated.isTypeFive()) {
						// Clamping for type five: the low three bits of byte 0 are cleared, and in
						// byte 31 bit 6 is set and bit 7 cleared.
						generated.rawPrivate[0] &= 248;
						generated.rawPrivate[31] |= 64;
						generated.rawPrivate[31] &= 127;
					} else if (generated.isTypeSix()) {
						// Clamping for type six: the low two bits of byte 0 are cleared and the
						// top bit of byte 55, the last byte, is set.
						generated.rawPrivate[0] &= 252;
						generated.rawPrivate[55] |= 128;
					}
					if (generated.isTypeThree()) {
						KeyPayload.deriveEd25519Public(generated.rawPrivate, generated.rawPublic);
					} else if (generated.isTypeFour()) {
						KeyPayload.deriveEd448Public(generated.rawPrivate, generated.rawPublic);
					} else if (generated.isTypeFive()) {
						KeyPayload.deriveX25519Public(generated.rawPrivate, generated.rawPublic);
					} else if (generated.isTypeSix()) {
						KeyPayload.deriveX448Public(generated.rawPrivate, generated.rawPublic);
					} else {
						throw new OperationException(Strings.composeTextD(151, 24, 87));
					}
				}
				keyData = generated;
			}
			KeyPayload copy = new KeyPayload();
			// fullCopy is passed straight to KeyPayload.copyFrom, which decides what the returned
			// copy contains; callers never receive keyData itself.
			copy.copyFrom(keyData, fullCopy);
			return copy;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Accepts curve parameters only when curveId is in 0..80, fieldType is one of the two
	 * supported field values, format is in 24832..24842 and all six parameter arrays are
	 * non-empty. It then requires KeyPayload.verify(initialized) to pass. Missing or out-of-range
	 * parameters throw one message, and a key that fails verification throws another.
	 */
	public final void checkKeyReady() throws CodecException {
		if (keyData.getCurveParams() != null) {
			CurveParams params = keyData.getCurveParams();
			boolean valid = params.curveId >= 0 && params.curveId <= 80 && (params.fieldType == 24577 || params.fieldType == 24578) && params.format >= 24832 && params.format <= 24842 && params.a.length != 0 && params.b.length != 0 && params.prime.length != 0 && params.order.length != 0 && params.gx.length != 0 && params.gy.length != 0;
			if (valid) {
				if (!keyData.verify(initialized)) {
					throw new CodecException(Strings.joinInts(1053, 18, 85));
				}
				return;
			}
		}
		throw new CodecException(Strings.joinInts(1029, 24, 48));
	}
	/**
	 * Only changes the type id; key bytes already held stay as they are, so the next operation
	 * reads them under the new type.
	 */
	public void setKeyType(int type) {
		keyData.typeId = type;
	}
	/**
	 * Checks in this order that the held key has a private part, that the other key exists with a
	 * public part, and that both type ids match, throwing at the first failure.
	 */
	public final void requireSameType(KeyPayload other) throws CodecException {
		if (!keyData.hasPrivateKey()) {
			throw new CodecException(Strings.joinInts(559, 47, 14));
		}
		if (other == null || !other.hasPublicKey()) {
			throw new CodecException(Strings.joinInts(606, 24, 64));
		}
		if (keyData.typeId != other.typeId) {
			throw new CodecException(Strings.joinInts(630, 53, 21));
		}
	}
	/**
	 * Checks an Edwards signature against keyData.rawPublic. A public key of the wrong length, a
	 * signature of the wrong size, a bad point encoding and a mismatch all return false, while
	 * oversized contexts and prehash inputs that are not 64 bytes throw. Curve-type keys always
	 * return false here.
	 */
	public boolean verify(byte[] message, byte[] signature) throws CodecException {
		if (disposed) {
			throw new CodecException(Strings.joinInts(1918, 30, 8));
		}
		if (keyData.rawPublic == null || keyData.rawPublic.length != keyData.getByteLength()) {
			return false;
		}
		if (keyData.isTypeThree()) {
			if (signature.length != 64) {
				return false;
			}
			// Prehash mode: the context may be empty but no longer than 255 bytes, and the 64-byte
			// prehash takes the place of the message in the final hash.
			if (prehashed) {
				int length = message.length;
				byte[] ctx = context;
				byte[] publicKey = keyData.rawPublic;
				if (publicKey.length != 32) {
					throw new CodecException(SECRET_SIZE_MSG);
				}
				if (signature.length != 64) {
					throw new CodecException(SIGNATURE_SIZE_MSG);
				}
				if (ctx.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				ChannelSet publicPoint = new ChannelSet();
				BufferSet check = new BufferSet();
				// Before any hashing, the top three bits of the signature's last byte must be zero
				// and the public key must decode to a point; otherwise the result is false.
				boolean decoded = (signature[63] & 224) == 0 && EdMath.decodePoint25519(publicPoint, publicKey);
				if (!decoded) {
					return false;
				}
				StreamWriter hash = Bytes.getHash(Strings.joinInts(2145, 6, 62));
				if (length != 64) {
					throw new CodecException(MESSAGE_SIZE_MSG);
				}
				byte[] prehash = new byte[length];
				System.arraycopy(message, 0, prehash, 0, length);
				byte[] sBytes = new byte[32];
				System.arraycopy(signature, 32, sBytes, 0, 32);
				byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
				byte[] prefix = DOM_PREFIX_CTX;
				// The challenge hash takes the domain table, the context length, the context, the
				// first 32 signature bytes (the R encoding), the public key, and finally the
				// prehash.
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(signature, 0, 32);
				System.arraycopy(signature, 0, signature, 0, 32);
				hash.update(publicKey, 0, 32);
				System.arraycopy(publicKey, 0, publicKey, 0, 32);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] digest = hash.output;
				// The challenge is reduced modulo the group order in place and combined with S and
				// the public point; the encoded result must match R.
				EdMath.reduceScalar25519(digest);
				EdMath.doubleScalarMult25519(check, digest, publicPoint, sBytes);
				byte[] encoded = new byte[32];
				EdMath.encodeResult25519(encoded, check);
				// The comparison stops at the first differing byte, so the time taken depends on
				// where the mismatch occurs.
				for (int i = 0; i < 32; i++) {
					if (encoded[i] != signature[i]) {
						return false;
					}
				}
				return true;
			}
			// Context mode for the 32-byte key applies only to a non-empty context; its hash uses
			// the other domain table and ends with the message itself, which may have any length.
			if (context != null && context.length != 0) {
				int length = message.length;
				byte[] publicKey = keyData.rawPublic;
				if (publicKey.length != 32) {
					throw new CodecException(SECRET_SIZE_MSG);
				}
				if (signature.length != 64) {
					throw new CodecException(SIGNATURE_SIZE_MSG);
				}
				if (context.length == 0 || context.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				ChannelSet publicPoint = new ChannelSet();
				BufferSet check = new BufferSet();
				StreamWriter hash = Bytes.getHash(Strings.joinInts(2139, 6, 18));
				boolean decoded = (signature[63] & 224) == 0 && EdMath.decodePoint25519(publicPoint, publicKey);
				if (!decoded) {
					return false;
				}
				byte[] sBytes = new byte[32];
				System.arraycopy(signature, 32, sBytes, 0, 32);
				byte[] contextLength = Codec.intToMinimalBytes(context.length);
				byte[] prefix = DOM_PREFIX_PLAIN;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(context, 0, context.length);
				System.arraycopy(context, 0, context, 0, context.length);
				hash.update(signature, 0, 32);
				System.arraycopy(signature, 0, signature, 0, 32);
				hash.update(publicKey, 0, 32);
				System.arraycopy(publicKey, 0, publicKey, 0, 32);
				hash.doFinal(message, 0, length);
				byte[] digest = hash.output;
				EdMath.reduceScalar25519(digest);
				EdMath.doubleScalarMult25519(check, digest, publicPoint, sBytes);
				byte[] encoded = new byte[32];
				EdMath.encodeResult25519(encoded, check);
				for (int i = 0; i < 32; i++) {
					if (encoded[i] != signature[i]) {
						return false;
					}
				}
				return true;
			}
			// Plain mode hashes only R, the public key and the message, with no domain table or
			// context.
			int length = message.length;
			byte[] publicKey = keyData.rawPublic;
			if (publicKey.length != 32) {
				throw new CodecException(SECRET_SIZE_MSG);
			}
			if (signature.length != 64) {
				throw new CodecException(SIGNATURE_SIZE_MSG);
			}
			ChannelSet publicPoint = new ChannelSet();
			BufferSet check = new BufferSet();
			StreamWriter hash = Bytes.getHash(Strings.joinInts(2133, 6, 108));
			boolean decoded = (signature[63] & 224) == 0 && EdMath.decodePoint25519(publicPoint, publicKey);
			if (!decoded) {
				return false;
			}
			byte[] sBytes = new byte[32];
			System.arraycopy(signature, 32, sBytes, 0, 32);
			hash.update(signature, 0, 32);
			System.arraycopy(signature, 0, signature, 0, 32);
			hash.update(publicKey, 0, 32);
			System.arraycopy(publicKey, 0, publicKey, 0, 32);
			hash.doFinal(message, 0, length);
			byte[] digest = hash.output;
			EdMath.reduceScalar25519(digest);
			EdMath.doubleScalarMult25519(check, digest, publicPoint, sBytes);
			byte[] encoded = new byte[32];
			EdMath.encodeResult25519(encoded, check);
			for (int i = 0; i < 32; i++) {
				if (encoded[i] != signature[i]) {
					return false;
				}
			}
			return true;
		} else if (keyData.isTypeFour()) {
			// 57-byte keys have 114-byte signatures: a 57-byte R encoding and a 57-byte S whose
			// last byte must be zero.
			if (signature.length != 114) {
				return false;
			}
			if (prehashed) {
				int length = message.length;
				byte[] ctx = context;
				byte[] publicKey = keyData.rawPublic;
				if (publicKey.length != 57) {
					throw new CodecException(SECRET_SIZE_MSG);
				}
				if (signature.length != 114) {
					throw new CodecException(SIGNATURE_SIZE_MSG);
				}
				if (ctx.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				RoundKeys combined = new RoundKeys();
				RoundKeys rProjective = new RoundKeys();
				RoundKeys expected = new RoundKeys();
				FrequencyTable rExtended = new FrequencyTable();
				IntBlockState publicPoint = new IntBlockState();
				IntBlockState rPoint = new IntBlockState();
				boolean decoded = signature[113] == 0 && EdMath.decodePoint448(publicPoint, publicKey) && EdMath.decodePoint448(rPoint, signature);
				if (!decoded) {
					return false;
				}
				byte[] sBytes = new byte[57];
				int[] sScalar = new int[14];
				System.arraycopy(signature, 57, sBytes, 0, 57);
				// An S that decodeScalar448 rejects, signalled by a return of 0, is refused before
				// any hashing.
				if (EdMath.decodeScalar448(sScalar, sBytes) == 0) {
					return false;
				}
				KeccakDigest hash = new KeccakDigest();
				if (length != 64) {
					throw new CodecException(MESSAGE_SIZE_MSG);
				}
				byte[] prehash = new byte[length];
				System.arraycopy(message, 0, prehash, 0, length);
				hash.reset();
				// 114 << 3 = 912 output bits, so the digest is 114 bytes; it is set after reset,
				// which comes first.
				hash.outputBits = 114 << 3;
				byte[] prefix = DOM_PREFIX_448_CTX;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(signature, 0, 57);
				System.arraycopy(signature, 0, signature, 0, 57);
				hash.update(publicKey, 0, 57);
				System.arraycopy(publicKey, 0, publicKey, 0, 57);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] digest = Bytes.getDigestBytes(hash);
				int[] challenge = new int[14];
				int[] decodedSignature = new int[14];
				EdMath.reduceScalar448(challenge, digest, digest.length);
				EdMath.decodeScalar448(decodedSignature, signature);
				// Accepts only when S·B equals R + h·A, after both sides have been normalized to
				// the same projective form.
				EdMath.scalarMultBase448(expected, sScalar, 448);
				EdMath.toProjective448(combined, publicPoint);
				EdMath.scalarMult448(combined, challenge);
				EdMath.toProjective448(rProjective, rPoint);
				EdMath.toExtended448(rExtended, rProjective);
				EdMath.addPoint448(combined, rExtended);
				EdMath.normalize448(expected);
				EdMath.normalize448(combined);
				return EdMath.pointsEqual448(combined, expected);
			}
			// The non-prehash path always uses the plain domain table with the context as given
			// (empty by default) and ends the hash with the full message.
			int length = message.length;
			byte[] ctx = context;
			byte[] publicKey = keyData.rawPublic;
			if (publicKey.length != 57) {
				throw new CodecException(SECRET_SIZE_MSG);
			}
			if (signature.length != 114) {
				throw new CodecException(SIGNATURE_SIZE_MSG);
			}
			if (ctx.length > 255) {
				throw new CodecException(CONTEXT_TOO_LONG_MSG);
			}
			RoundKeys combined = new RoundKeys();
			RoundKeys rProjective = new RoundKeys();
			RoundKeys expected = new RoundKeys();
			FrequencyTable rExtended = new FrequencyTable();
			IntBlockState publicPoint = new IntBlockState();
			IntBlockState rPoint = new IntBlockState();
			boolean decoded = signature[113] == 0 && EdMath.decodePoint448(publicPoint, publicKey) && EdMath.decodePoint448(rPoint, signature);
			if (!decoded) {
				return false;
			}
			byte[] sBytes = new byte[57];
			int[] sScalar = new int[14];
			System.arraycopy(signature, 57, sBytes, 0, 57);
			if (EdMath.decodeScalar448(sScalar, sBytes) == 0) {
				return false;
			}
			StreamWriter hash = new KeccakDigest();
			hash.outputBits = 114 << 3;
			byte[] prefix = DOM_PREFIX_448_PLAIN;
			hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
			byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
			hash.update(contextLength, 0, contextLength.length);
			System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
			hash.update(ctx, 0, ctx.length);
			System.arraycopy(ctx, 0, ctx, 0, ctx.length);
			hash.update(signature, 0, 57);
			System.arraycopy(signature, 0, signature, 0, 57);
			hash.update(publicKey, 0, 57);
			System.arraycopy(publicKey, 0, publicKey, 0, 57);
			hash.doFinal(message, 0, length);
			byte[] digest = Bytes.getDigestBytes(hash);
			int[] challenge = new int[14];
			EdMath.reduceScalar448(challenge, digest, digest.length);
			EdMath.decodeScalar448(new int[14], signature);
			EdMath.scalarMultBase448(expected, sScalar, 448);
			EdMath.toProjective448(combined, publicPoint);
			EdMath.scalarMult448(combined, challenge);
			EdMath.toProjective448(rProjective, rPoint);
			EdMath.toExtended448(rExtended, rProjective);
			EdMath.addPoint448(combined, rExtended);
			EdMath.normalize448(expected);
			EdMath.normalize448(combined);
			return EdMath.pointsEqual448(combined, expected);
		} else {
			return false;
		}
	}
	/**
	 * Makes an Edwards signature with keyData.rawPrivate and rawPublic, which must both be present
	 * and equal in length. The 32-byte type gives 64 bytes and the 57-byte type gives 114 bytes.
	 * The branches follow the same three modes as verify, and each hash must take the same inputs
	 * in the same order as the matching verify branch, or signatures will not check.
	 */
	public byte[] sign(byte[] message) throws CodecException {
		if (disposed) {
			throw new CodecException(Strings.joinInts(1854, 30, 127));
		}
		if (keyData.rawPrivate == null || keyData.rawPublic == null || keyData.rawPrivate.length != keyData.rawPublic.length) {
			throw new CodecException(Strings.joinInts(1884, 17, 59));
		}
		byte[] signature;
		if (keyData.isTypeThree()) {
			signature = new byte[64];
			// Prehash mode: the 64-byte message is copied and used wherever the message would go;
			// the context may be empty but no longer than 255 bytes.
			if (prehashed) {
				int length = message.length;
				byte[] ctx = context;
				byte[] publicKey = keyData.rawPublic;
				byte[] secretKey = keyData.rawPrivate;
				if (secretKey.length != 32 || publicKey.length != 32) {
					throw new CodecException(KEY_SIZE_MSG);
				}
				if (ctx.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				ChannelSet noncePoint = new ChannelSet();
				StreamWriter hash = Bytes.getHash(Strings.joinInts(2127, 6, 77));
				if (length != 64) {
					throw new CodecException(MESSAGE_SIZE_MSG);
				}
				byte[] prehash = new byte[length];
				System.arraycopy(message, 0, prehash, 0, length);
				// The secret is expanded by the hash; the first 32 bytes are then clamped into the
				// signing scalar and the last 32 bytes are kept as the nonce seed.
				byte[] expanded = hash.computeHash(secretKey, 0, secretKey.length);
				expanded[0] &= 248;
				// Masking with 63 and then setting 64 leaves the top two bits of byte 31 as 01,
				// with the low three bits of byte 0 already cleared.
				expanded[31] &= 63;
				expanded[31] |= 64;
				hash.reset();
				byte[] prefix = DOM_PREFIX_CTX;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(expanded, 32, 32);
				System.arraycopy(expanded, 32, expanded, 32, 32);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] nonce = hash.output;
				EdMath.reduceScalar25519(nonce);
				EdMath.scalarMultBase25519(noncePoint, nonce);
				// R is encoded into the first 32 bytes of the signature before the challenge hash
				// runs, because that hash reads them back.
				EdMath.encodePoint25519(signature, noncePoint);
				hash.reset();
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(signature, 0, 32);
				System.arraycopy(signature, 0, signature, 0, 32);
				hash.update(publicKey, 0, 32);
				System.arraycopy(publicKey, 0, publicKey, 0, 32);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] challenge = hash.output;
				EdMath.reduceScalar25519(challenge);
				// computeS25519 writes S at offset 32 from the reduced challenge, the clamped
				// scalar in expanded and the nonce.
				EdMath.computeS25519(signature, 32, challenge, expanded, nonce);
			} else if (context != null && context.length != 0) {
				int length = message.length;
				byte[] publicKey = keyData.rawPublic;
				byte[] secretKey = keyData.rawPrivate;
				if (secretKey.length != 32 || publicKey.length != 32) {
					throw new CodecException(KEY_SIZE_MSG);
				}
				if (context.length == 0 || context.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				ChannelSet noncePoint = new ChannelSet();
				StreamWriter hash = Bytes.getHash(Strings.joinInts(2121, 6, 50));
				byte[] expanded = hash.computeHashOf(secretKey);
				expanded[0] &= 248;
				expanded[31] &= 63;
				expanded[31] |= 64;
				hash.reset();
				byte[] prefix = DOM_PREFIX_PLAIN;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				byte[] contextLength = Codec.intToMinimalBytes(context.length);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(context, 0, context.length);
				System.arraycopy(context, 0, context, 0, context.length);
				hash.update(expanded, 32, 32);
				System.arraycopy(expanded, 32, expanded, 32, 32);
				hash.doFinal(message, 0, length);
				byte[] nonce = hash.output;
				EdMath.reduceScalar25519(nonce);
				EdMath.scalarMultBase25519(noncePoint, nonce);
				EdMath.encodePoint25519(signature, noncePoint);
				hash.reset();
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(context, 0, context.length);
				System.arraycopy(context, 0, context, 0, context.length);
				hash.update(signature, 0, 32);
				System.arraycopy(signature, 0, signature, 0, 32);
				hash.update(publicKey, 0, 32);
				System.arraycopy(publicKey, 0, publicKey, 0, 32);
				hash.doFinal(message, 0, length);
				byte[] challenge = hash.output;
				EdMath.reduceScalar25519(challenge);
				EdMath.computeS25519(signature, 32, challenge, expanded, nonce);
			} else {
				// Plain mode: the nonce hash takes only the seed half and the message, and the
				// challenge hash takes R, the public key and the message, with no domain table.
				int length = message.length;
				byte[] publicKey = keyData.rawPublic;
				byte[] secretKey = keyData.rawPrivate;
				if (secretKey.length != 32 || publicKey.length != 32) {
					throw new CodecException(KEY_SIZE_MSG);
				}
				ChannelSet noncePoint = new ChannelSet();
				StreamWriter hash = Bytes.getHash(Strings.joinInts(2115, 6, 21));
				byte[] expanded = hash.computeHash(secretKey, 0, secretKey.length);
				expanded[0] &= 248;
				expanded[31] &= 63;
				expanded[31] |= 64;
				hash.reset();
				hash.update(expanded, 32, 32);
				System.arraycopy(expanded, 32, expanded, 32, 32);
				hash.doFinal(message, 0, length);
				byte[] nonce = hash.output;
				EdMath.reduceScalar25519(nonce);
				EdMath.scalarMultBase25519(noncePoint, nonce);
				EdMath.encodePoint25519(signature, noncePoint);
				hash.reset();
				hash.update(signature, 0, 32);
				System.arraycopy(signature, 0, signature, 0, 32);
				hash.update(publicKey, 0, 32);
				System.arraycopy(publicKey, 0, publicKey, 0, 32);
				hash.doFinal(message, 0, length);
				byte[] challenge = hash.output;
				EdMath.reduceScalar25519(challenge);
				EdMath.computeS25519(signature, 32, challenge, expanded, nonce);
			}
		} else if (keyData.isTypeFour()) {
			signature = new byte[114];
			// Prehash mode for 57-byte keys: the secret is expanded to 114 bytes; the first 57
			// become the scalar and bytes 57..113 seed the nonce.
			if (prehashed) {
				int length = message.length;
				byte[] ctx = context;
				byte[] publicKey = keyData.rawPublic;
				byte[] secretKey = keyData.rawPrivate;
				if (secretKey.length != 57 || publicKey.length != 57) {
					throw new CodecException(KEY_SIZE_MSG);
				}
				if (ctx.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				IntBlockState noncePoint = new IntBlockState();
				KeccakDigest hash = new KeccakDigest();
				if (length != 64) {
					throw new CodecException(MESSAGE_SIZE_MSG);
				}
				byte[] prehash = new byte[length];
				System.arraycopy(message, 0, prehash, 0, length);
				hash.reset();
				hash.outputBits = 114 << 3;
				byte[] expanded = hash.computeHash(secretKey, 0, 57);
				// Clamping clears the low two bits of byte 0 and sets the top bit of byte 55,
				// before the scalar is decoded from the expanded bytes.
				expanded[0] &= 252;
				expanded[55] |= 128;
				int[] scalar = new int[14];
				EdMath.decodeScalar448(scalar, expanded);
				hash.reset();
				hash.outputBits = 114 << 3;
				byte[] prefix = DOM_PREFIX_448_CTX;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(expanded, 57, 57);
				System.arraycopy(expanded, 57, expanded, 57, 57);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] nonceDigest = Bytes.getDigestBytes(hash);
				int[] nonce = new int[14];
				EdMath.reduceScalar448(nonce, nonceDigest, nonceDigest.length);
				EdMath.scalarMultBaseAffine448(noncePoint, nonce);
				EdMath.encodePoint448(signature, noncePoint);
				hash.reset();
				hash.outputBits = 114 << 3;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(signature, 0, 57);
				System.arraycopy(signature, 0, signature, 0, 57);
				hash.update(publicKey, 0, 57);
				System.arraycopy(publicKey, 0, publicKey, 0, 57);
				hash.doFinal(prehash, 0, prehash.length);
				byte[] challengeDigest = hash.output;
				int[] challenge = new int[14];
				EdMath.reduceScalar448(challenge, challengeDigest, challengeDigest.length);
				// Combines the challenge and the private scalar into the nonce array in place; the
				// 56-byte result is S at offset 57.
				EdMath.mulAdd448(nonce, 14, challenge, 14, scalar, 14, -1);
				byte[] sBytes = new byte[56];
				EdMath.encodeScalar448(sBytes, nonce, 56);
				System.arraycopy(sBytes, 0, signature, 57, sBytes.length);
				// The last byte is forced to zero, which verify requires on its side.
				signature[113] = 0;
			} else {
				// The non-prehash path for 57-byte keys always hashes the plain domain table and
				// the context (empty by default) and ends both hashes with the whole message.
				int length = message.length;
				byte[] ctx = context;
				byte[] publicKey = keyData.rawPublic;
				byte[] secretKey = keyData.rawPrivate;
				if (secretKey.length != 57 || publicKey.length != 57) {
					throw new CodecException(KEY_SIZE_MSG);
				}
				if (ctx.length > 255) {
					throw new CodecException(CONTEXT_TOO_LONG_MSG);
				}
				IntBlockState noncePoint = new IntBlockState();
				KeccakDigest hash = new KeccakDigest();
				hash.outputBits = 114 << 3;
				byte[] expanded = hash.computeHash(secretKey, 0, 57);
				expanded[0] &= 252;
				expanded[55] |= 128;
				int[] scalar = new int[14];
				EdMath.decodeScalar448(scalar, expanded);
				hash.reset();
				hash.outputBits = 114 << 3;
				byte[] prefix = DOM_PREFIX_448_PLAIN;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				byte[] contextLength = Codec.intToMinimalBytes(ctx.length);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(expanded, 57, 57);
				System.arraycopy(expanded, 57, expanded, 57, 57);
				hash.doFinal(message, 0, length);
				byte[] nonceDigest = Bytes.getDigestBytes(hash);
				int[] nonce = new int[14];
				EdMath.reduceScalar448(nonce, nonceDigest, nonceDigest.length);
				EdMath.scalarMultBaseAffine448(noncePoint, nonce);
				EdMath.encodePoint448(signature, noncePoint);
				hash.reset();
				hash.outputBits = 114 << 3;
				hash.updatePrefix(prefix, 0, prefix.length, prefix, 0);
				hash.update(contextLength, 0, contextLength.length);
				System.arraycopy(contextLength, 0, contextLength, 0, contextLength.length);
				hash.update(ctx, 0, ctx.length);
				System.arraycopy(ctx, 0, ctx, 0, ctx.length);
				hash.update(signature, 0, 57);
				System.arraycopy(signature, 0, signature, 0, 57);
				hash.update(publicKey, 0, 57);
				System.arraycopy(publicKey, 0, publicKey, 0, 57);
				hash.doFinal(message, 0, length);
				byte[] challengeDigest = hash.output;
				int[] challenge = new int[14];
				EdMath.reduceScalar448(challenge, challengeDigest, challengeDigest.length);
				EdMath.mulAdd448(nonce, 14, challenge, 14, scalar, 14, -1);
				byte[] sBytes = new byte[56];
				EdMath.encodeScalar448(sBytes, nonce, 56);
				System.arraycopy(sBytes, 0, signature, 57, sBytes.length);
				signature[113] = 0;
			}
		} else {
			throw new CodecException(Strings.joinInts(1901, 17, 78));
		}
		return signature;
	}
	/**
	 * Validates the new key with KeyPayload.verify(initialized) before a full copy into keyData,
	 * so a rejected key leaves the held key unchanged.
	 */
	public void setKey(KeyPayload key) throws CodecException {
		if (!key.verify(initialized)) {
			throw new CodecException(Strings.joinInts(200, 37, 119));
		}
		keyData.copyFrom(key, true);
	}
	/**
	 * Reads a key laid out as an 8-byte header followed by equal-sized parts: X, Y and, when
	 * present, the private scalar. One fixed four-byte marker selects the layout for types 7 to
	 * 10, where the fourth byte says whether a private part follows. Any other input uses the
	 * layout for types 0 to 2. Unknown part sizes throw.
	 */
	public void decodeKey(byte[] encoded) {
		if (encoded[0] == 69 && encoded[1] == 67 && encoded[2] == 68 && (encoded[3] == 80 || encoded[3] == 86)) {
			int coordinateLength = 20;
			if (encoded[3] != 86 && encoded[3] != 80) {
				throw new OperationException(Strings.joinInts(986, 20, 42));
			}
			boolean hasPrivate = encoded[3] == 86;
			Boolean padded = false;
			int parts = hasPrivate ? 3 : 2;
			// Part size is the payload divided by the part count: a 104-byte key with a private
			// part has (104 - 8) / 3 = 32-byte parts.
			int partLength = (encoded.length - 8) / parts;
			if (partLength == 32) {
				keyData.typeId = 10;
				coordinateLength = partLength;
			} else if (partLength == 29) {
				keyData.typeId = 9;
				padded = true;
				coordinateLength = 28;
			} else if (partLength == 24) {
				keyData.typeId = 8;
				coordinateLength = partLength;
			} else if (partLength == 21) {
				keyData.typeId = 7;
				padded = true;
			} else {
				throw new OperationException(Strings.joinInts(972, 14, 66));
			}
			keyData.publicX = new byte[coordinateLength];
			keyData.publicY = new byte[coordinateLength];
			System.arraycopy(encoded, 8, keyData.publicX, 0, keyData.publicX.length);
			int offset = 8 + keyData.publicX.length;
			// In the padded layouts one byte lies between X and Y and two more lie before the
			// scalar. For 21-byte parts with a private part (71 bytes): X is at 8..27, Y at 29..48
			// and the scalar at 51..70.
			if (padded) {
				++offset;
			}
			System.arraycopy(encoded, offset, keyData.publicY, 0, keyData.publicY.length);
			offset += keyData.publicY.length;
			if (hasPrivate) {
				keyData.privateScalar = new byte[coordinateLength];
				if (padded) {
					offset += 2;
				}
				System.arraycopy(encoded, offset, keyData.privateScalar, 0, keyData.privateScalar.length);
			}
			return;
		}
		// In this layout an even fourth header byte marks a key that has a private scalar.
		boolean hasPrivate = encoded[3] % 2 == 0;
		int parts = hasPrivate ? 3 : 2;
		int partLength = (encoded.length - 8) / parts;
		if (partLength == 32) {
			keyData.typeId = 0;
		} else if (partLength == 48) {
			keyData.typeId = 1;
		} else if (partLength == 66) {
			keyData.typeId = 2;
		} else {
			throw new OperationException(Strings.joinInts(894, 14, 27));
		}
		keyData.publicX = new byte[partLength];
		keyData.publicY = new byte[partLength];
		System.arraycopy(encoded, 8, keyData.publicX, 0, keyData.publicX.length);
		int offset = 8 + keyData.publicX.length;
		System.arraycopy(encoded, offset, keyData.publicY, 0, keyData.publicY.length);
		if (hasPrivate) {
			keyData.privateScalar = new byte[partLength];
			System.arraycopy(encoded, offset + partLength, keyData.privateScalar, 0, keyData.privateScalar.length);
		}
	}
	/**
	 * Checks a curve signature over an already computed hash. Edwards keys go to verify, and only
	 * in prehashed mode. The signature may be DER or raw halves. The result is true only when r
	 * and s are in [1, n-1] and the x coordinate of u1·G + u2·Q, reduced modulo n, equals r.
	 */
	public boolean verifyTwoScalar(byte[] message, byte[] signature) throws CodecException {
		if (keyData.isEdDsaType()) {
			if (!prehashed) {
				throw new OperationException(Strings.joinInts(354, 39, 11));
			}
			return verify(message, signature);
		}
		if (message == null) {
			throw new ParameterException(Strings.joinInts(393, 7, 48));
		}
		if (signature == null) {
			throw new ParameterException(Strings.joinInts(400, 12, 46));
		}
		KeyPayload key = keyData;
		if (key.publicX == null || key.publicY == null) {
			throw new CodecException(Strings.joinInts(412, 37, 49));
		}
		if (disposed) {
			prepareKey(signature, key.typeId);
			throw new OperationException(702, Strings.joinInts(940, 16, 34));
		}
		CurveParams params = key.getCurveParams();
		checkKeyReady();
		DerSignatureParts parts = new DerSignatureParts();
		boolean der = Bytes.parseDerSignature(signature, parts);
		if (!der) {
			// For raw input of odd length the second half takes the extra byte, so 65 bytes split
			// as 32 and 33; only an empty signature leaves rest at zero and returns false.
			int half = signature.length >> 1;
			int rest = signature.length - half;
			if (rest <= 0) {
				return false;
			}
			parts.firstBytes = new byte[half];
			parts.secondBytes = new byte[rest];
			System.arraycopy(signature, 0, parts.firstBytes, 0, half);
			System.arraycopy(signature, half, parts.secondBytes, 0, rest);
		}
		byte[] order = params.order;
		byte[] prime = params.prime;
		byte[] curveA = params.a;
		byte[] curveB = params.b;
		byte[] gx = params.gx;
		byte[] gy = params.gy;
		byte[] publicX = keyData.publicX;
		byte[] publicY = keyData.publicY;
		int format = params.format;
		int fieldType = params.fieldType;
		if (order == null || order.length == 0 || prime == null || prime.length == 0 || curveA == null || curveA.length == 0 || curveB == null || curveB.length == 0 || gx == null || gx.length == 0 || gy == null || gy.length == 0 || publicX == null || publicX.length == 0 || publicY == null || publicY.length == 0) {
			throw new CodecException(Strings.joinInts(1105, 17, 16));
		}
		ByteWriter hashValue = new ByteWriter();
		ByteWriter pointX = new ByteWriter();
		ByteWriter pointY = new ByteWriter();
		ByteWriter aValue = new ByteWriter();
		ByteWriter bValue = new ByteWriter();
		ByteWriter n = new ByteWriter();
		ByteWriter p = new ByteWriter();
		ByteWriter qx = new ByteWriter();
		ByteWriter qy = new ByteWriter();
		ByteWriter r = new ByteWriter();
		ByteWriter s = new ByteWriter();
		ByteWriter w = new ByteWriter();
		ByteWriter x1 = new ByteWriter();
		ByteWriter y1 = new ByteWriter();
		ByteWriter x2 = new ByteWriter();
		ByteWriter y2 = new ByteWriter();
		ByteWriter scalar1 = new ByteWriter();
		ByteWriter scalar2 = new ByteWriter();
		ByteWriter temp = new ByteWriter();
		ByteWriter.fromBytes(prime, 0, prime.length, p);
		ByteWriter.fromBytes(order, 0, order.length, n);
		CurveParams.encodeFieldElement(gx, p, pointX);
		CurveParams.encodeFieldElement(gy, p, pointY);
		CurveParams.encodeFieldElement(curveA, p, aValue);
		CurveParams.encodeFieldElement(curveB, p, bValue);
		int coordinateLength = ByteWriter.bitLength(p) + 7 >> 3;
		// Public coordinates wider than the field's byte width make the result false instead of
		// being reduced.
		if (publicX.length > coordinateLength || publicY.length > coordinateLength) {
			return false;
		}
		CurveParams.encodeFieldElement(publicX, p, qx);
		CurveParams.encodeFieldElement(publicY, p, qy);
		ByteWriter.fromBytes(message, 0, message.length, hashValue);
		byte[] rBytes = parts.firstBytes;
		ByteWriter.fromBytes(rBytes, 0, rBytes.length, r);
		byte[] sBytes = parts.secondBytes;
		ByteWriter.fromBytes(sBytes, 0, sBytes.length, s);
		// Unlike deriveSecret, reduction here depends on the signature not being DER rather than
		// on variant.
		if (!der && strictCanonical) {
			if (ByteWriter.isGreaterOrEqual(hashValue, n)) {
				ByteWriter.mod(hashValue, n, temp);
				ByteWriter.copy(hashValue, temp);
			}
		} else {
			int excessBits = (message.length << 3) - ByteWriter.bitLength(n);
			if (excessBits > 0) {
				ByteWriter.shiftRight(hashValue, excessBits);
			}
		}
		if (ByteWriter.isGreaterOrEqual(r, n) || ByteWriter.isGreaterOrEqual(s, n) || ByteWriter.isZero(r) || ByteWriter.isZero(s)) {
			return false;
		}
		// w = s⁻¹ mod n, u1 = h·w mod n and u2 = r·w mod n; these two scalars weight the generator
		// and the public point.
		ByteWriter.modInverse(s, n, temp, w);
		ByteWriter.multiply(w, hashValue, temp);
		ByteWriter.mod(temp, n, scalar1);
		ByteWriter.multiply(w, r, temp);
		ByteWriter.mod(temp, n, scalar2);
		// the sum of both products ends up in pointX/pointY; a size of zero marks the point at infinity
		if (fieldType == 24577) {
			ECMath.scalarMultiplyPrime(pointX, pointY, p, aValue, scalar1, format, x1, y1);
			ECMath.scalarMultiplyPrime(qx, qy, p, aValue, scalar2, format, x2, y2);
			if (x1.size != 0) {
				if (x2.size == 0) {
					ByteWriter.copy(pointX, x1);
					ByteWriter.copy(pointY, y1);
				} else {
					ByteWriter t0 = new ByteWriter();
					ByteWriter t1 = new ByteWriter();
					ByteWriter t2 = new ByteWriter();
					ByteWriter lambda = new ByteWriter();
					ByteWriter t3 = new ByteWriter();
					ByteWriter t4 = new ByteWriter();
					ECMath.subtractMod(x2, x1, p, t1);
					ECMath.subtractMod(y2, y1, p, t2);
					// Equal x values mean the two points are either negatives of each other,
					// giving the point at infinity, or the same point, which is doubled with slope
					// (3x₁² + a) / (2y₁), x₃ = λ² − 2x₁ and y₃ = λ(x₁ − x₃) − y₁.
					if (ECMath.isZeroMod(t1, p)) {
						if (!ECMath.isZeroMod(t2, p) || x1.size == 0 || ECMath.isZeroMod(y1, p)) {
							pointX.size = 0;
						} else {
							t1 = new ByteWriter();
							t0 = new ByteWriter();
							lambda = new ByteWriter();
							t3 = new ByteWriter();
							t4 = new ByteWriter();
							ECMath.multiplyModPrime(x1, x1, p, t3, t4, format, t1);
							ECMath.addMod(t1, t1, p, t0);
							ECMath.addMod(t0, t1, p, lambda);
							ECMath.addMod(lambda, aValue, p, t0);
							ECMath.addMod(y1, y1, p, t1);
							ECMath.divideMod(t0, t1, p, lambda);
							ECMath.multiplyModPrime(lambda, lambda, p, t3, t4, format, t1);
							ECMath.addMod(x1, x1, p, t0);
							ECMath.subtractMod(t1, t0, p, pointX);
							ECMath.subtractMod(x1, pointX, p, t1);
							ECMath.multiplyModPrime(lambda, t1, p, t3, t4, format, t0);
							ECMath.subtractMod(t0, y1, p, pointY);
						}
					} else {
						// Distinct x values use the chord slope λ = (y₂ − y₁) / (x₂ − x₁), with x₃
						// = λ² − x₁ − x₂ and y₃ = λ(x₁ − x₃) − y₁.
						ECMath.divideMod(t2, t1, p, lambda);
						ECMath.multiplyModPrime(lambda, lambda, p, t3, t4, format, t1);
						ECMath.subtractMod(t1, x1, p, t0);
						ECMath.subtractMod(t0, x2, p, pointX);
						ECMath.subtractMod(x1, pointX, p, t1);
						ECMath.multiplyModPrime(lambda, t1, p, t3, t4, format, t0);
						ECMath.subtractMod(t0, y1, p, pointY);
					}
				}
			} else {
				ByteWriter.copy(pointX, x2);
				ByteWriter.copy(pointY, y2);
			}
		} else {
			if (fieldType != 24578) {
				throw new CodecException(Strings.joinInts(1122, 17, 81));
			}
			ECMath.scalarMultiplyBinary(pointX, pointY, aValue, bValue, p, scalar1, format, x1, y1);
			ECMath.scalarMultiplyBinary(qx, qy, aValue, bValue, p, scalar2, format, x2, y2);
			// In the binary field, addition is addBinary. A point at infinity on either side
			// passes the other through unchanged.
			if (x2.size == 0) {
				ByteWriter.copy(pointX, x1);
				ByteWriter.copy(pointY, y1);
			} else if (x1.size != 0) {
				ByteWriter sumX = new ByteWriter();
				ByteWriter sumY = new ByteWriter();
				ByteWriter lambda = new ByteWriter();
				ByteWriter scratch = new ByteWriter();
				// Equal points are doubled with slope λ = x₁ + y₁/x₁, x₃ = λ² + λ + a and y₃ = x₁²
				// + λx₃ + x₃. Equal x with a different y, or a zero x₁, gives infinity.
				if (ECMath.compareMod(x1, x2, p) == 0) {
					if (ECMath.compareMod(y1, y2, p) == 0 && x1.size != 0 && !ECMath.isZeroMod(x1, p)) {
						ByteWriter slope = new ByteWriter();
						ByteWriter square = new ByteWriter();
						ByteWriter product = new ByteWriter();
						ECMath.divideBinary(y1, x1, p, slope);
						ECMath.addBinary(x1, slope, p, slope);
						ECMath.squareBinary(slope, p, format, square);
						ECMath.addBinary(slope, square, p, pointX);
						ECMath.addBinary(pointX, aValue, p, pointX);
						ECMath.squareBinary(x1, p, format, pointY);
						ECMath.multiplyBinary(slope, pointX, p, format, product, square);
						ECMath.addBinary(pointY, square, p, pointY);
						ECMath.addBinary(pointY, pointX, p, pointY);
					} else {
						pointX.size = 0;
					}
				} else {
					// Distinct points use λ = (y₁ + y₂) / (x₁ + x₂), x₃ = λ² + λ + x₁ + x₂ + a and
					// y₃ = λ(x₁ + x₃) + x₃ + y₁.
					ECMath.addBinary(x1, x2, p, sumX);
					ECMath.addBinary(y1, y2, p, sumY);
					ECMath.divideBinary(sumY, sumX, p, lambda);
					ECMath.squareBinary(lambda, p, format, pointX);
					ECMath.addBinary(pointX, lambda, p, pointX);
					ECMath.addBinary(pointX, sumX, p, pointX);
					ECMath.addBinary(pointX, aValue, p, pointX);
					ECMath.addBinary(x1, pointX, p, sumX);
					ECMath.multiplyBinary(lambda, sumX, p, format, scratch, pointY);
					ECMath.addBinary(pointY, pointX, p, pointY);
					ECMath.addBinary(pointY, y1, p, pointY);
				}
			} else {
				ByteWriter.copy(pointX, x2);
				ByteWriter.copy(pointY, y2);
			}
		}
		// A sum at the point at infinity, marked by a zero size, always fails.
		if (pointX.size != 0) {
			ByteWriter.mod(pointX, n, temp);
			return ByteWriter.isEqual(temp, r);
		}
		return false;
	}
	/**
	 * The unchecked cast is erased at runtime, so the throwable, checked or not, leaves as it is
	 * without wrapping; the RuntimeException return type exists only so callers can write throw
	 * sneakyThrow(...), and the method never returns normally.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
