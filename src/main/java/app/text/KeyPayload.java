/*
 * Stores one key of a numbered type and checks, derives and encodes its parts. Types 3 to 6 keep
 * raw byte strings in rawPrivate and rawPublic and derive them with Edwards or Montgomery
 * routines. The other types keep privateScalar plus the point coordinates publicX and publicY,
 * worked on through a CurveParams chosen by codeForType. verify picks isConsistent or
 * verifySignature by type, decodeIfNeeded fills in a missing public part from the private one, and
 * toEncodedBytes and splitEncoded convert between the coordinates and an encoded point.
 */
package app.text;

import nts.*;

/**
 * Holds key material for one key type, selected by typeId; seed/secret/public feed the curve-based
 * types and rawPublic/rawPrivate feed types 3 to 6.
 */
public class KeyPayload
{
	/**
	 * Names matched by typeIdFromName and returned by typeNameFromId; each maps to the id in its
	 * constant name.
	 */
	public static final String TYPE_ID_0 = Strings.composeTextD(0, 19, 126);

	public static final String TYPE_ID_1 = Strings.composeTextD(19, 12, 48);

	public static final String TYPE_ID_2 = Strings.composeTextD(31, 12, 24);

	public static final String TYPE_ID_7 = Strings.composeTextD(43, 11, 43);

	public static final String TYPE_ID_8 = Strings.composeTextD(54, 12, 127);

	public static final String TYPE_ID_9 = Strings.composeTextD(66, 12, 57);

	public static final String TYPE_ID_10 = Strings.composeTextD(78, 12, 68);

	public static final String TYPE_ID_5 = Strings.composeTextD(90, 11, 75);

	public static final String TYPE_ID_6 = Strings.composeTextD(101, 11, 65);

	public static final String TYPE_ID_3 = Strings.composeTextD(112, 11, 88);

	public static final String TYPE_ID_4 = Strings.composeTextD(123, 11, 8);

	/**
	 * Fixed base point for deriveX25519Public; the agreement of the private input with it yields
	 * the public value.
	 */
	public static final byte[] BASEPOINT_X25519 = new byte[] { 9, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0 };

	/**
	 * Base point for deriveX448Public, sized to the 56-byte output it checks for.
	 */
	public static final byte[] BASEPOINT_X448 = new byte[] { 5, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	/**
	 * Private input for the non-raw types; hasPrivateKey, isConsistent and deriveSharedParts read
	 * it.
	 */
	public byte[] privateScalar = null;

	/**
	 * First coordinate of the public point; the code treats it and publicY as a pair that must
	 * both be present.
	 */
	public byte[] publicX = null;

	public byte[] publicY = null;

	public CurveParams curveParams = null;

	/**
	 * Public bytes for types 3 to 6, expected to be getByteLength bytes long.
	 */
	public byte[] rawPublic = null;

	/**
	 * Private bytes for types 3 to 6; the derive methods take it as their input.
	 */
	public byte[] rawPrivate = null;

	/**
	 * Selects the key type; an unknown name sets -1, which makes verify return false.
	 */
	public int typeId = 0;

	/**
	 * Only the output length is checked here; the input goes straight to the agreement routine.
	 */
	public static void deriveX25519Public(byte[] input, byte[] output) throws CodecException
	{
		if (output.length != 32)
		{
			throw new CodecException(Strings.composeTextD(244, 24, 107));

		}
		EdMath.agreeX25519(input, BASEPOINT_X25519, output);

	}

	/**
	 * Shallow mode asks only for a private scalar or both coordinates. Deep mode loads the curve
	 * into ByteWriter numbers, then checks that the coordinates are below the prime and on the
	 * curve, that the scalar is below the order, and that the scalar times the base point gives
	 * the stored point.
	 */
	public static boolean isConsistent(KeyPayload payload, boolean deepCheck)
	{
		int secretLength;
		byte[] data = payload.publicX;
		if (data == null)
		{
			secretLength = 0;

		}
		else
		{
			secretLength = data.length;

		}
		data = payload.publicY;
		int publicLength;
		if (data == null)
		{
			publicLength = 0;

		}
		else
		{
			publicLength = data.length;

		}
		data = payload.privateScalar;
		int seedLength = 0;
		if (data != null)
		{
			seedLength = data.length;

		}
		// Example: publicX set, publicY empty and no privateScalar fails here; adding a
		// privateScalar passes the shallow check.
		if (seedLength == 0 && (secretLength == 0 || publicLength == 0))
		{
			return false;

		}
		if (!deepCheck)
		{
			return true;

		}
		else
		{
			CurveParams curve = payload.getCurveParams();
			ByteWriter coeffA = new ByteWriter();
			ByteWriter coeffB = new ByteWriter();
			ByteWriter secretValue = new ByteWriter();
			ByteWriter prime = new ByteWriter();
			ByteWriter baseY = new ByteWriter();
			ByteWriter baseX = new ByteWriter();
			ByteWriter publicValue = new ByteWriter();
			ByteWriter seedValue = new ByteWriter();
			ByteWriter pointX = new ByteWriter();
			ByteWriter order = new ByteWriter();
			ByteWriter pointY = new ByteWriter();

			try
			{
				byte[] bytes = curve.prime;
				ByteWriter.fromBytes(bytes, 0, bytes.length, prime);
				bytes = curve.order;
				ByteWriter.fromBytes(bytes, 0, bytes.length, order);
				CurveParams.encodeFieldElement(curve.a, prime, coeffA);
				CurveParams.encodeFieldElement(curve.b, prime, coeffB);
				CurveParams.encodeFieldElement(curve.gx, prime, baseX);
				CurveParams.encodeFieldElement(curve.gy, prime, baseY);
				// Only the parts that are present are converted; the others stay as empty writers
				// and are not read below.
				if (secretLength > 0)
				{
					CurveParams.encodeFieldElement(payload.publicX, prime,
							secretValue);

				}
				if (publicLength > 0)
				{
					CurveParams.encodeFieldElement(payload.publicY, prime,
							publicValue);

				}
				if (seedLength > 0)
				{
					bytes = payload.privateScalar;
					ByteWriter.fromBytes(bytes, 0, bytes.length, seedValue);

				}
				boolean valid = false;
				// Both coordinates must lie below the prime before the curve equation is tested.
				if (secretLength > 0 && publicLength > 0)
				{
					boolean inRange;
					if (curve.fieldType == 24577)
					{
						if (ECMath.compareMod(secretValue, prime, prime) == -1 && ECMath.compareMod(
								publicValue, prime, prime) == -1)
						{
							inRange = true;

						}
						else
						{
							inRange = false;

						}

					}
					else if (ECMath.compareMod(secretValue, prime, prime) == -1 && ECMath.compareMod(
							publicValue, prime, prime) == -1)
					{
						inRange = true;

					}
					else
					{
						inRange = false;

					}
					if (!inRange)
					{
						return false;

					}
					// The curve check routine is chosen by the curve's fieldType.
					if (curve.fieldType == 24577)
					{
						valid = ECMath.verifyTwisted(secretValue, publicValue, coeffA, coeffB,
								prime, curve.format);

					}
					else
					{
						valid = ECMath.verifyStandard(secretValue, publicValue, coeffA, coeffB,
								prime, curve.format);

					}
					if (!valid)
					{
						return false;

					}

				}
				// With no scalar, the result is the point check alone, which the shallow test
				// guarantees has run.
				if (seedLength <= 0)
				{
					return valid;

				}
				// A seed only passes this test when it is below the curve order.
				valid = ECMath.compareMod(seedValue, order, order) == -1;
				if (!valid)
				{
					return false;

				}
				// When both coordinates exist, the scalar times the base point must reproduce each
				// of them, compared modulo the prime.
				if (secretLength > 0 && publicLength > 0)
				{
					if (curve.fieldType == 24577)
					{
						ECMath.scalarMultiplyPrime(baseX, baseY, prime, coeffA, seedValue,
								curve.format, pointX, pointY);
						if (ECMath.compareMod(secretValue, pointX, prime) != 0 || ECMath.compareMod(
								publicValue, pointY, prime) != 0)
						{
							return false;

						}

					}
					else
					{
						ECMath.scalarMultiplyBinary(baseX, baseY, coeffA, coeffB,
								prime, seedValue, curve.format, pointX, pointY);
						if (ECMath.compareMod(secretValue, pointX, prime) != 0)
						{
							return false;

						}
						if (ECMath.compareMod(publicValue, pointY, prime) != 0)
						{
							return false;

						}

					}
					return true;

				}

			}
			catch (Exception e)
			{
				// Any failure during conversion or arithmetic counts as an inconsistent key rather
				// than propagating.
				return false;

			}
			return false;

		}

	}

	/**
	 * Byte size for each type id; ids 0, 3, 5 and 10 share 32, and any unknown id gives -1.
	 */
	public static int byteLength(int id)
	{
		if (id == 0)
		{
			return 32;

		}
		if (id == 1)
		{
			return 48;

		}
		if (id == 2)
		{
			return 66;

		}
		if (id == 3)
		{
			return 32;

		}
		if (id == 4)
		{
			return 57;

		}
		if (id == 5)
		{
			return 32;

		}
		if (id == 6)
		{
			return 56;

		}
		if (id == 10)
		{
			return 32;

		}
		if (id == 9)
		{
			return 28;

		}
		if (id == 8)
		{
			return 24;

		}
		return id == 7 ? 20 : -1;

	}

	/**
	 * Rebuilds publicX and publicY from privateScalar for the curve types; it throws
	 * when no seed is present.
	 */
	public static void deriveSharedParts(KeyPayload payload) throws CodecException
	{
		if (payload.hasPrivateKey())
		{
			CurveParams curve = payload.getCurveParams();
			ByteWriter coeffA = new ByteWriter();
			ByteWriter coeffB = new ByteWriter();
			ByteWriter seedValue = new ByteWriter();
			ByteWriter prime = new ByteWriter();
			ByteWriter baseX = new ByteWriter();
			ByteWriter baseY = new ByteWriter();
			ByteWriter pointX = new ByteWriter();
			ByteWriter pointY = new ByteWriter();
			byte[] bytes = curve.prime;
			ByteWriter.fromBytes(bytes, 0, bytes.length, prime);
			CurveParams.encodeFieldElement(curve.a, prime, coeffA);
			CurveParams.encodeFieldElement(curve.b, prime, coeffB);
			bytes = payload.privateScalar;
			ByteWriter.fromBytes(bytes, 0, bytes.length, seedValue);
			CurveParams.encodeFieldElement(curve.gx, prime, baseX);
			CurveParams.encodeFieldElement(curve.gy, prime, baseY);
			int byteCount;
			// Coordinate width: for fieldType 24577 the prime's bit length is rounded up to bytes,
			// e.g. 521 bits gives (521+7)>>>3 = 66; otherwise one bit fewer is rounded up, e.g.
			// 164 bits gives (164+6)>>>3 = 21.
			if (curve.fieldType == 24577)
			{
				byteCount = CurveParams.bitLength(curve.prime) + 7 >>> 3;
				ECMath.scalarMultiplyPrime(baseX, baseY, prime, coeffA, seedValue,
						curve.format, pointX, pointY);

			}
			else
			{
				byteCount = CurveParams.bitLength(curve.prime) + 7 - 1 >>> 3;
				ECMath.scalarMultiplyBinary(baseX, baseY, coeffA, coeffB, prime, seedValue,
						curve.format, pointX, pointY);

			}
			payload.publicX = ECMath.toBytes(pointX, byteCount);
			payload.publicY = ECMath.toBytes(pointY, byteCount);
			return;

		}
		// Reached only when hasPrivateKey is false.
		throw new CodecException(Strings.composeTextD(175, 15, 15));

	}

	/**
	 * Both arrays must be exactly 32 bytes; the input is hashed, the digest is clamped into a
	 * scalar, and that scalar times the base point is encoded into output.
	 */
	public static void deriveEd25519Public(byte[] input, byte[] output) throws CodecException
	{
		if (input.length == 32 && output.length == 32)
		{
			ChannelSet point = new ChannelSet();
			StreamWriter hash = Bytes.getHash(Strings.composeTextD(238, 6, 89));
			byte[] digest = hash.doFinal(input, 0, input.length);
			// clamp the hashed secret scalar
			digest[0] = (byte)(digest[0] & 248);
			// The last scalar byte keeps bits 0 to 5 and gains bit 6, so 0xFF becomes 0x7F; byte 0
			// above lost its low three bits, so 0xFF became 0xF8.
			digest[31] = (byte)(digest[31] & 63 | 64);
			EdMath.scalarMultBase25519(point, digest);
			EdMath.encodePoint25519(output, point);
			return;

		}
		throw new CodecException(Strings.composeTextD(214, 24, 57));

	}

	/**
	 * Null or already correctly sized input is returned as is. Example: a 30-byte array for length
	 * 32 gains two leading zero bytes; a 33-byte array starting with 0 becomes 32 bytes. A longer
	 * array whose first byte is nonzero comes back unchanged.
	 */
	public static byte[] trimToLength(byte[] data, int length)
	{
		if (data != null && data.length != length)
		{
			// shorter input is left-padded with zeros, longer input loses leading zeros
			if (data.length < length)
			{
				ByteArrayBuilder builder = new ByteArrayBuilder();

				for (; builder.count + data.length < length; builder.appendByte((byte)0))
				{

				}
				builder.appendBytes(data);
				return builder.toByteArray();

			}
			while (data.length > 0 && data[0] == 0 && data.length > length)
			{
				data = Bytes.stripLeadingZero(data);

			}

		}
		return data;

	}

	/**
	 * Only the output length is checked before the agreement.
	 */
	public static void deriveX448Public(byte[] input, byte[] output) throws CodecException
	{
		if (output.length != 56)
		{
			throw new CodecException(Strings.composeTextD(268, 24, 6));

		}
		EdMath.agreeX448(input, BASEPOINT_X448, output);

	}

	/**
	 * Exact, case-sensitive match against the constants; an unmatched name gives -1, and name must
	 * not be null because equals is called on it.
	 */
	public static int typeIdFromName(String name)
	{
		if (name.equals(TYPE_ID_0))
		{
			return 0;

		}
		if (name.equals(TYPE_ID_1))
		{
			return 1;

		}
		if (name.equals(TYPE_ID_2))
		{
			return 2;

		}
		if (name.equals(TYPE_ID_3))
		{
			return 3;

		}
		if (name.equals(TYPE_ID_4))
		{
			return 4;

		}
		if (name.equals(TYPE_ID_5))
		{
			return 5;

		}
		if (name.equals(TYPE_ID_6))
		{
			return 6;

		}
		if (name.equals(TYPE_ID_10))
		{
			return 10;

		}
		if (name.equals(TYPE_ID_9))
		{
			return 9;

		}
		if (name.equals(TYPE_ID_8))
		{
			return 8;

		}
		return name.equals(TYPE_ID_7) ? 7 : -1;

	}

	/**
	 * Inverse of typeIdFromName; an unknown id gives the empty string.
	 */
	public static String typeNameFromId(int id)
	{
		if (id == 0)
		{
			return TYPE_ID_0;

		}
		if (id == 1)
		{
			return TYPE_ID_1;

		}
		if (id == 2)
		{
			return TYPE_ID_2;

		}
		if (id == 3)
		{
			return TYPE_ID_3;

		}
		if (id == 4)
		{
			return TYPE_ID_4;

		}
		if (id == 5)
		{
			return TYPE_ID_5;

		}
		if (id == 6)
		{
			return TYPE_ID_6;

		}
		if (id == 10)
		{
			return TYPE_ID_10;

		}
		if (id == 9)
		{
			return TYPE_ID_9;

		}
		if (id == 8)
		{
			return TYPE_ID_8;

		}
		return id == 7 ? TYPE_ID_7 : "";

	}

	/**
	 * Input and output must both be 57 bytes; any other size throws.
	 */
	public static void deriveEd448Public(byte[] input, byte[] output) throws CodecException
	{
		if (input.length == 57 && output.length == 57)
		{
			IntBlockState point = new IntBlockState();
			// Fourteen 32-bit words hold the 448-bit scalar.
			int[] scalar = new int[14];
			StreamWriter hash = new KeccakDigest();
			// 912 output bits give a 114-byte digest.
			hash.outputBits = 912;
			byte[] digest = hash.doFinal(input, 0, 57);
			// clamp the hashed secret scalar
			digest[0] = (byte)(digest[0] & 252);
			// Byte 0 drops its low two bits, so 0xFF becomes 0xFC, and byte 55 gains its top bit
			// before the scalar is decoded.
			digest[55] = (byte)(digest[55] | 128);
			EdMath.decodeScalar448(scalar, digest);
			EdMath.scalarMultBaseAffine448(point, scalar);
			EdMath.encodePoint448(output, point);
			return;

		}
		throw new CodecException(Strings.composeTextD(190, 24, 81));

	}

	/**
	 * Checks the lengths of rawPublic and rawPrivate, and in deep mode recomputes rawPublic from
	 * rawPrivate and compares the two.
	 */
	public static boolean verifySignature(KeyPayload payload, boolean deepCheck)
	{
		// privateBytes is read from rawPublic and publicBytes from rawPrivate; the derivation
		// below takes publicBytes as input and compares against rawPublic.
		byte[] privateBytes = payload.rawPublic;
		byte[] publicBytes = payload.rawPrivate;
		boolean hasPrivate = privateBytes != null && privateBytes.length > 0;
		boolean hasPublic = publicBytes != null && publicBytes.length > 0;
		if (!hasPrivate && !hasPublic)
		{
			return false;

		}
		int expectedLength = payload.getByteLength();
		// Every present array must be exactly getByteLength bytes; example: type 4 expects 57, so
		// a 56-byte rawPublic fails even in shallow mode.
		boolean lengthsOk = hasPrivate && privateBytes.length != expectedLength ? false : true;
		if (hasPublic)
		{
			lengthsOk = lengthsOk && publicBytes.length == expectedLength;

		}
		try
		{
			boolean result;
			// Derivation runs only in deep mode with both arrays present and correctly sized;
			// otherwise the length check alone is the result.
			if (lengthsOk && deepCheck && hasPrivate && hasPublic)
			{
				byte[] derived = new byte[payload.getByteLength()];
				if (payload.isTypeThree())
				{
					deriveEd25519Public(publicBytes, derived);

				}
				else if (payload.isTypeFour())
				{
					deriveEd448Public(publicBytes, derived);

				}
				else if (payload.isTypeFive())
				{
					deriveX25519Public(publicBytes, derived);

				}
				else
				{
					// Type 6 is the last case handled; any other type reaching here fails.
					if (!payload.isTypeSix())
					{
						return false;

					}
					deriveX448Public(publicBytes, derived);

				}
				result = Codec.bytesEqual(payload.rawPublic, derived);

			}
			else
			{
				result = lengthsOk;

			}
			return result;

		}
		catch (Exception e)
		{
			return false;

		}

	}

	/**
	 * Drops every stored array and the cached curve, and resets typeId to 0 rather than -1.
	 */
	public void clear()
	{
		this.privateScalar = null;
		this.publicX = null;
		this.publicY = null;
		this.rawPublic = null;
		this.rawPrivate = null;
		this.curveParams = null;
		this.typeId = 0;

	}

	/**
	 * True for the two types whose public part comes from the hash-and-clamp derivations.
	 */
	public boolean isEdDsaType()
	{
		return this.isTypeThree() || this.isTypeFour();

	}

	/**
	 * Types 3 to 6 keep their input in rawPrivate; the other types keep it in privateScalar.
	 */
	public boolean hasPrivateKey()
	{
		if (this.isTypeThreeOrFive() || this.isTypeFourOrSix())
		{
			byte[] bytes = this.rawPrivate;
			boolean present = false;
			if (bytes != null)
			{
				if (bytes.length > 0)
				{
					present = true;

				}

			}
			return present;

		}
		else
		{
			byte[] bytes = this.privateScalar;
			return bytes != null && bytes.length > 0;

		}

	}

	public boolean isTypeThree()
	{
		return this.typeId == 3;

	}

	/**
	 * Key into CurveParams.curveCache for getCurveParams; types 5 and 6 share codes 3 and 4 with
	 * types 3 and 4, types 8, 9 and 10 map to 10, 12 and 14, and unknown types give -1.
	 */
	public int codeForType()
	{
		switch (this.typeId)
		{
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			case 3:
				return 3;
			case 4:
				return 4;
			case 5:
				return 3;
			case 6:
				return 4;
			case 7:
				return 7;
			case 8:
				return 10;
			case 9:
				return 12;
			case 10:
				return 14;
			default:
				return -1;

		}

	}

	/**
	 * Acts only when a private part exists and the public part is missing. The listed types go
	 * through deriveSharedParts, while types 3 to 6 allocate rawPublic at getByteLength and derive
	 * into it. CodecException is rethrown wrapped in the unchecked ExceptionWrapper.
	 */
	public void decodeIfNeeded()
	{
		if (this.hasPrivateKey() && !this.hasPublicKey())
		{
			try
			{
				if (this.isLegacyType())
				{
					deriveSharedParts(this);
					return;

				}
				this.rawPublic = new byte[this.getByteLength()];
				if (this.isTypeThree())
				{
					deriveEd25519Public(this.rawPrivate, this.rawPublic);

				}
				else if (this.isTypeFour())
				{
					deriveEd448Public(this.rawPrivate, this.rawPublic);

				}
				else if (this.isTypeFive())
				{
					deriveX25519Public(this.rawPrivate, this.rawPublic);

				}
				else if (this.isTypeSix())
				{
					deriveX448Public(this.rawPrivate, this.rawPublic);
					return;

				}
				return;

			}
			catch (CodecException e)
			{
				throw new ExceptionWrapper(e);

			}

		}

	}

	/**
	 * An unknown name sets typeId to -1, which verify rejects.
	 */
	public void setTypeByName(String name)
	{
		this.typeId = typeIdFromName(name);

	}

	/**
	 * Copies the type and the curve reference, and copies every byte array it takes; privateScalar
	 * and rawPrivate are copied only when includeSecrets is set and are cleared otherwise.
	 */
	public void copyFrom(KeyPayload source, boolean includeSecrets)
	{
		this.typeId = source.typeId;
		this.curveParams = source.curveParams;
		byte[] bytes = source.rawPublic;
		if (bytes != null)
		{
			this.rawPublic = Codec.copyBytes(bytes);

		}
		else
		{
			this.rawPublic = null;

		}
		bytes = source.publicX;
		if (bytes != null)
		{
			this.publicX = Codec.copyBytes(bytes);

		}
		else
		{
			this.publicX = null;

		}
		bytes = source.publicY;
		if (bytes != null)
		{
			this.publicY = Codec.copyBytes(bytes);

		}
		else
		{
			this.publicY = null;

		}
		if (includeSecrets)
		{
			bytes = source.privateScalar;
			if (bytes != null)
			{
				this.privateScalar = Codec.copyBytes(bytes);

			}
			else
			{
				this.privateScalar = null;

			}

		}
		else
		{
			this.privateScalar = null;

		}
		// rawPrivate also ends up null when includeSecrets is set but the source has none, through
		// the assignment after this block.
		if (includeSecrets)
		{
			bytes = source.rawPrivate;
			if (bytes != null)
			{
				this.rawPrivate = Codec.copyBytes(bytes);
				return;

			}

		}
		this.rawPrivate = null;

	}

	/**
	 * Splits an encoded point into publicX and publicY, each sized to the curve's
	 * encoded length.
	 */
	public void splitEncoded(byte[] encoded)
	{
		int length = encoded.length;
		CurveParams curve = this.getCurveParams();
		int size = curve.getEncodedLength();
		// One-element arrays serve as out parameters for decodePoint.
		byte[][] firstOut = new byte[1][];
		byte[][] secondOut = new byte[1][];
		firstOut[0] = new byte[size];
		secondOut[0] = new byte[size];

		try
		{
			CurveParams.decodePoint(encoded, 0, length, curve, firstOut, secondOut);
			this.publicX = firstOut[0];
			this.publicY = secondOut[0];
			return;

		}
		catch (Exception e)
		{
			// On a decoding error publicX and publicY keep their old values, since they are
			// assigned only after decodePoint returns.
			throw new ExceptionWrapper(e);

		}

	}

	/**
	 * Both coordinates are padded or trimmed to the curve's encoded length and stored back into
	 * publicX and publicY before encoding, so the fields change as a side effect; errors come out
	 * as ExceptionWrapper.
	 */
	public byte[] toEncodedBytes(boolean compressed)
	{
		try
		{
			CurveParams curve = this.getCurveParams();
			int size = curve.getEncodedLength();
			byte[] secret = trimToLength(this.publicX, size);
			this.publicX = secret;
			byte[] publicPart = trimToLength(this.publicY, size);
			this.publicY = publicPart;
			return CurveParams.encodePoint(secret, publicPart, curve, compressed, false);

		}
		catch (Exception e)
		{
			throw new ExceptionWrapper(e);

		}

	}

	public boolean isTypeFourOrSix()
	{
		int id = this.typeId;
		return id == 4 || id == 6;

	}

	/**
	 * Types 3 to 6 need only rawPublic; the other types need both publicX and publicY
	 * to be non-empty.
	 */
	public boolean hasPublicKey()
	{
		if (this.isTypeThreeOrFive() || this.isTypeFourOrSix())
		{
			byte[] bytes = this.rawPublic;
			boolean present;
			if (bytes != null && bytes.length > 0)
			{
				present = true;

			}
			else
			{
				present = false;

			}
			return present;

		}
		byte[] secret = this.publicX;
		return secret != null && this.publicY != null && secret.length > 0 && this.publicY.length > 0;

	}

	/**
	 * Refetches from CurveParams.curveCache when nothing is cached or the cached curve's id
	 * differs from codeForType, so a typeId change takes effect on the next call; the fetched
	 * curve is kept for later calls.
	 */
	public CurveParams getCurveParams()
	{
		int curveId = this.codeForType();
		CurveParams current = this.curveParams;
		if (current == null || current.findCurveId() != curveId)
		{
			this.curveParams = (CurveParams)CurveParams.curveCache.get(curveId);

		}
		return this.curveParams;

	}

	/**
	 * Gives -1 for an unknown type.
	 */
	public int getByteLength()
	{
		return byteLength(this.typeId);

	}

	public boolean isTypeFour()
	{
		return this.typeId == 4;

	}

	public boolean isTypeFive()
	{
		return this.typeId == 5;

	}

	public boolean isTypeThreeOrFive()
	{
		int id = this.typeId;
		return id == 3 || id == 5;

	}

	/**
	 * The types that use privateScalar and the coordinate pair; types 3 to 6 use the raw byte
	 * fields instead.
	 */
	public boolean isLegacyType()
	{
		int id = this.typeId;
		return id == 0 || id == 1 || id == 2 || id == 10 || id == 9 || id == 8 || id == 7;

	}

	public String getTypeName()
	{
		return typeNameFromId(this.typeId);

	}

	/**
	 * Types 3 to 6 go to verifySignature and the rest to isConsistent; typeId -1 and any exception
	 * give false.
	 */
	public boolean verify(boolean deepCheck)
	{
		if (this.typeId == -1)
		{
			return false;

		}
		try
		{
			if (!this.isTypeThreeOrFive() && !this.isTypeFourOrSix())
			{
				return isConsistent(this, deepCheck);

			}
			else
			{
				return verifySignature(this, deepCheck);

			}

		}
		catch (Exception e)
		{
			return false;

		}

	}

	public boolean isTypeSix()
	{
		return this.typeId == 6;

	}

}
