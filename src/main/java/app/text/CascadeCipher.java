package app.text;

import nts.*;

import lombok.SneakyThrows;

/**
 * This class represents a hybrid digest with a 288-bit hash value, made up of
 * the concatenated value produced by {@link Md5Digest} and the value produced
 * by an additional digest which is chosen at runtime.
 */
public class CascadeCipher extends StreamWriter
{
  // Variables
  //-------------------------------------------------------------------------

  /**
   * The MD5 context.
   */
  public StreamWriter primary;

  /**
   * The context of the additional digest.
   */
  public StreamWriter secondary;

  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a new instance of this digest with a hash size of 288 bits
   * (36 bytes).
   */
  public CascadeCipher()
  {
    // Initialize this instance
    outputBits = 288;
    reset();
  }

  // Methods
  //-------------------------------------------------------------------------

  /**
   * Updates the hash values using the specified range of bytes.
   * @param buffer The message block to process.
   * @param offset The offset of the first byte to process.
   * @param length The number of bytes to process.
   */
  @Override
public void update(byte[] buffer, int offset, int length)
  {
    // Validate the parameters
    if (buffer == null)
      throw new ParameterException(ChallengeHelper.xorDecode("", 0, 4, 16));

    // Perform the MD5 digest
    primary.update(buffer, offset, length);

    // Copy the input in place
    System.arraycopy(buffer, offset, buffer, offset, length);

    // Perform the additional digest
    secondary.update(buffer, offset, length);

    // Copy the input in place
    System.arraycopy(buffer, offset, buffer, offset, length);
  }

  /**
   * Completes the computation of both digests and joins their values.
   * @return The array of bytes containing the final hash value.
   */
  @Override
public byte[] digest()
  {
    // Finalize the hash values
	  byte[] buffer = new byte[0];
    primary.doFinal(buffer, 0, 0);
    secondary.doFinal(buffer, 0, 0);

    // Create a buffer from the values
    byte[] md5 = Bytes.getDigestBytes(primary);
    byte[] secondaryHash = secondary.output;
    this.output = new byte[outputBits / 8];
    System.arraycopy(md5, 0, output, 0, md5.length);
    System.arraycopy(secondaryHash, 0, output, md5.length,
        secondaryHash.length);
    return output;
  }

  /**
   * Creates the objects which perform the MD5 and additional hash computations.
   */
  @Override
  @SneakyThrows
public void reset()
  {
    // Create the primary digester
    primary = new Md5Digest();

    // Determine the type of digester to use
    // The 288-bit size (MD5's 128 plus 160) fixes the second digest as the 4-letter SHA-1 branch
    // below, so the name is keyed by that branch's own call.
    String alg = Strings.composeTextB(35, 4, 42);
    if (!Codec.isNullOrEmpty(alg)) {
		// Try to create the secondary digest using the algorithm name
		alg = alg.toUpperCase();
		if (alg.equals(Strings.composeTextB(35, 4, 42))) {
			secondary = new Sha1Digest();
			return;
		}
		if (alg.equals(Strings.composeTextB(39, 3, 49))) {
			secondary = new Md5Digest();
			return;
		}
		if (alg.equals(Strings.composeTextB(42, 7, 79))
				|| alg.equals(Strings.composeTextB(49, 6, 84))) {
			secondary = new Sha256Digest();
			return;
		}
		if (alg.equals(Strings.composeTextB(55, 7, 19))
				|| alg.equals(StreamWriter.ALIAS_ONE)) {
			secondary = new WideDigest();
			return;
		}
		if (alg.equals(Strings.composeTextB(62, 7, 109))
				|| alg.equals(StreamWriter.ALIAS_TWO)) {
			secondary = new LargeDigest();
			return;
		}
	}

    throw new CodecException(
      Strings.composeTextB(69, 15, 22) + alg +
      Strings.composeTextB(84, 18, 107));
  }
}
