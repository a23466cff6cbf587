/*
 * Runs one party's Diffie-Hellman exchange with generator 2 over a prime modulus chosen by
 * initialize. The usual order is initialize, which picks the modulus and key size and then
 * generates a random private key and its public key, then setPeerKeyBytes, which range-checks the
 * peer value, then getSharedSecret or getPaddedSharedSecret, which compute the peer key raised to
 * the private key mod the modulus once and cache it. Subclasses decide only where the own and peer
 * public keys are stored. Moduli come from static hexadecimal strings built by StringTable and
 * indexed through parallel size and prime arrays.
 */
package app.text;

import nts.*;

import java.math.BigInteger;

/**
 * Handles one side of a Diffie-Hellman key exchange, computing a shared secret from
 * the peer's public key and this side's private key.
 */
public abstract class TlsExtension {

  /**
   * Party that keeps its own public key in publicKey and the peer's in peerPublicKey.
   */
  public static TlsExtension newPartyA() {
    return new DhPartyA();
  }

  /**
   * CipherEngine must extend this class and supply the four abstract methods to be returned here.
   */
  public static TlsExtension newAltParty() {
    return new CipherEngine();
  }

  /**
   * Party that stores its own and the peer's public keys in each other's fields; the computed
   * secret is the same.
   */
  public static TlsExtension newPartyB() {
    return new DhPartyB();
  }

  /**
   * Gets this party's public key, zero-padded on the left to the same length as the modulus.
   *
   * @return the padded public key bytes
   */
  public byte[] getPaddedPublicKey() {
    // BigInteger.toByteArray can add a leading sign byte or drop leading zeros, so the key is
    // resized to keySize / 8 bytes; for a 1024 bit group that is always 128 bytes, whatever the
    // raw length was.
    return Bytes.resizeBytes(keySize / 8, getPublicKey());
  }

  /**
   * Gets the shared secret. On first use this also computes the shared secret from the
   * peer public key and this party's private key.
   *
   * @return the shared secret bytes
   */
  public byte[] getSharedSecret() {
    // Computed lazily and cached: once set, later calls return the same value even if the peer key
    // is replaced afterwards. The private key, peer key and modulus must already be set, or modPow
    // is called with a null.
    if (sharedSecret == null) {
      computeSharedSecret();
    }
    // Returned in minimal two's-complement form, so its length varies; getPaddedSharedSecret gives
    // a fixed length.
    return sharedSecret.toByteArray();
  }

  /**
   * Computes the shared secret from the peer's public key and this party's private key.
   */
  public abstract void computeSharedSecret();

  /**
   * Generate Diffie-Hellman public and private keys and set the public key on the handler.
   *
   * @param numBits the key size in bits
   */
  public void generateKeys(int numBits) {
    // numBits / 8 random bytes form the private exponent, e.g. 128 bytes for 1024 bits; numBits
    // below 8 gives an empty array, which the BigInteger(byte[]) constructor rejects with
    // NumberFormatException.
    final BigInteger secret = new BigInteger(Bytes.randomBytes(numBits / 8));
    privateKey = secret;
    // The public key is generator to the power of the private key mod the modulus, so generator
    // and modulus must be assigned first, normally by initialize.
    final BigInteger publicKey = generator.modPow(secret, modulus);
    // Storage goes through the subclass, which decides which field receives this party's key.
    setPublicKey(publicKey);
  }

  /**
   * Assign the already-generated public key for this party.
   *
   * @param publicKey this party's public key
   */
  public abstract void setPublicKey(BigInteger publicKey);

  /**
   * Selects the prime modulus and key size, then generates this party's keys.
   *
   * @param useShortPrime use the 512 bit prime instead of a group chosen by size
   * @param keySizeId     the requested key size, or a group id when the alternate primes are used
   * @param useAltPrime   use the alternate prime numbers
   */
  public void initialize(boolean useShortPrime, int keySizeId, boolean useAltPrime) {
    // The local keySize holds the requested size, while the field this.keySize receives the size
    // actually used.
    int keySize = keySizeId;
    if (useAltPrime) {
      // With the alternate primes the argument is a group id, kept in groupBits and turned into a
      // bit size by CryptoUtil.idToKeySize.
      groupBits = keySizeId;
      keySize = CryptoUtil.idToKeySize(keySizeId);
    }

    // The generator is 2 for every group.
    generator = new BigInteger("2", 10);

    // Unless the 512 bit prime is requested, start from the smallest group of the chosen set: 1024
    // bits for the standard set, 2048 bits for the alternate set.
    if (!useShortPrime) {
      final String prime = useAltPrime ? altPrime2048 : prime1024;
      modulus = new BigInteger(prime, 16);
      this.keySize = (useAltPrime) ? 2048 : 1024;

      // Switch to a larger group when one matches the requested size
      if (keySize > this.keySize) {
        // sizes and primes are parallel arrays whose index 0 is the starting group just assigned,
        // so the search begins at 1.
        final int[] sizes = (useAltPrime) ? altGroupSizes : groupSizes;
        final String[] primes = (useAltPrime) ? altGroupPrimes : groupPrimes;
        for (int i = 1; i < sizes.length; i++) {
          // Only an exact match switches group: a request of 3072 selects prime3072 and keySize
          // 3072, while 2500 matches nothing and stays on the 1024 bit group; a request at or
          // below the starting size never enters the loop.
          if (keySize == sizes[i]) {
            modulus = new BigInteger(primes[i], 16);
            this.keySize = sizes[i];
            // Keys are generated at the new size and the method returns at once, so the fallback
            // generation below does not run a second time.
            generateDefaultKeys();
            return;
          }
        }
      }
      // No larger group matched, so the starting group is kept.
      generateDefaultKeys();
      return;
    }

    // The short-prime path uses the 512 bit group whatever size was requested; groupBits is still
    // set when useAltPrime is true.
    modulus = new BigInteger(prime512, 16);
    this.keySize = 512;

    // Generate public and private keys
    generateDefaultKeys();
  }

  /**
   * Set the peer public key from its unsigned big-endian bytes.
   *
   * @param keyHex the peer public key bytes
   */
  public void setPeerKeyBytes(byte[] keyHex) {
    // Sign 1 makes the bytes an unsigned big-endian magnitude, so a leading byte of 0x80 or more
    // is not read as negative; an empty array gives zero, which the range check rejects when a
    // modulus is set.
    final byte sign = 1;        // assume positive number
    final BigInteger publicKey = new BigInteger(sign, keyHex);
    // Checked before storing, so a rejected key throws and leaves the previous peer key in place.
    checkPeerKeyRange(publicKey);
    setPeerPublicKey(publicKey);
  }

  /**
   * Requires the peer public key to lie strictly between 1 and the modulus minus 1.
   *
   * @param key the peer public key
   */
  private void checkPeerKeyRange(BigInteger key) {
    // With no modulus yet the check is skipped and any value is accepted. Otherwise valid keys run
    // from 2 to p - 2, e.g. with p = 23 only 2 through 21 pass; this excludes 0, 1 and p - 1,
    // which would make the secret one of 0, 1 or p - 1.
    if (modulus != null
        && (key.compareTo(BigInteger.ONE) <= 0
            || key.compareTo(modulus.subtract(BigInteger.ONE)) >= 0)) {
      throw new IllegalArgumentException("Peer public key out of range");
    }
  }

  /**
   * Two's-complement bytes of the modulus, so a leading zero byte appears when the top bit is set
   * and the length can be keySize / 8 + 1.
   */
  public byte[] getModulusBytes() {
    return modulus.toByteArray();
  }

  /**
   * Gets the shared secret, zero-padded on the left to the same length as the modulus.
   *
   * @return the shared secret bytes
   */
  public byte[] getPaddedSharedSecret() {
    // Same resizing as getPaddedPublicKey, e.g. 256 bytes for a 2048 bit group; it also triggers
    // the lazy computation on first use.
    return Bytes.resizeBytes(keySize / 8, getSharedSecret());
  }

  /**
   * Gets this party's public key.
   *
   * @return this party's public key
   */
  public abstract byte[] getPublicKey();

  /**
   * Uses the field keySize, so it must follow initialize; while keySize is still 0 the random
   * array is empty and generateKeys fails.
   */
  public void generateDefaultKeys() {
    generateKeys(keySize);
  }

  /**
   * Assign the peer public key for this party.
   *
   * @param peerPublicKey the peer public key
   */
  public abstract void setPeerPublicKey(BigInteger peerPublicKey);

// Instance variables ***********************************************

  /**
   * The Prime Modulus.
   */
  public BigInteger modulus = null;
  /**
   * The Generator.
   */
  public BigInteger generator = null;
  /**
   * My Private Key.
   */
  public BigInteger privateKey = null;
  /**
   * The computed shared secret.
   */
  public BigInteger sharedSecret = null;
  /**
   * The peer Public Key.
   */
  public BigInteger peerPublicKey = null;
  /**
   * My Public Key.
   */
  public BigInteger publicKey = null;
  /**
   * The key size in bits.
   */
  public int keySize;
  /**
   * The group id passed to initialize when the alternate primes are used.
   */
  public int groupBits = 0;
  /**
   * 1024 bit Prime Modulus.
   */
  public static String prime1024 =
      StringTable.formatInts(0, 32, 26)
      + StringTable.formatInts(32, 32, 79)
      + StringTable.formatInts(64, 32, 105)
      + StringTable.formatInts(96, 32, 1)
      + StringTable.formatInts(128, 32, 99)
      + StringTable.formatInts(160, 32, 71)
      + StringTable.formatInts(192, 32, 110)
      + StringTable.formatInts(224, 32, 68);
  /**
   * 2048 bit Prime Modulus.
   */
  public static final String prime2048 =
      StringTable.formatInts(256, 32, 61)
      + StringTable.formatInts(288, 32, 4)
      + StringTable.formatInts(320, 32, 87)
      + StringTable.formatInts(352, 32, 15)
      + StringTable.formatInts(384, 32, 16)
      + StringTable.formatInts(416, 32, 15)
      + StringTable.formatInts(448, 32, 110)
      + StringTable.formatInts(480, 32, 25)
      + StringTable.formatInts(512, 32, 105)
      + StringTable.formatInts(544, 32, 31)
      + StringTable.formatInts(576, 32, 31)
      + StringTable.formatInts(608, 32, 55)
      + StringTable.formatInts(640, 32, 30)
      + StringTable.formatInts(672, 32, 23)
      + StringTable.formatInts(704, 32, 117)
      + StringTable.formatInts(736, 32, 22);
  /**
   * 512 bit Prime Modulus.
   */
  public static final String prime512 =
      StringTable.formatInts(768, 32, 83)
      + StringTable.formatInts(800, 32, 110)
      + StringTable.formatInts(832, 32, 71)
      + StringTable.formatInts(864, 32, 91);
  /**
   * Hexadecimal digits of the 1536 bit group, assembled from StringTable pieces and parsed in base
   * 16 by initialize; its slot in groupPrimes must line up with 1536 in groupSizes.
   */
  public static final String prime1536 =
      StringTable.formatInts(896, 110, 55)
      + StringTable.formatInts(1006, 110, 16)
      + StringTable.formatInts(1116, 110, 113)
      + StringTable.formatInts(1226, 54, 36);
  /**
   * Selected only when exactly 3072 bits is requested from the standard set; the same holds for
   * each larger standard prime at its own size.
   */
  public static final String prime3072 =
      StringTable.formatInts(1280, 110, 16)
      + StringTable.formatInts(1390, 110, 11)
      + StringTable.formatInts(1500, 110, 5)
      + StringTable.formatInts(1610, 110, 27)
      + StringTable.formatInts(1720, 110, 116)
      + StringTable.formatInts(1830, 110, 54)
      + StringTable.formatInts(1940, 108, 80);
  public static final String prime4096 =
      StringTable.formatInts(2048, 110, 110)
      + StringTable.formatInts(2158, 110, 4)
      + StringTable.formatInts(2268, 110, 62)
      + StringTable.formatInts(2378, 110, 39)
      + StringTable.formatInts(2488, 110, 70)
      + StringTable.formatInts(2598, 110, 83)
      + StringTable.formatInts(2708, 110, 68)
      + StringTable.formatInts(2818, 110, 97)
      + StringTable.formatInts(2928, 110, 38)
      + StringTable.formatInts(3038, 34, 1);
  public static final String prime6144 =
      StringTable.formatInts(3072, 110, 92)
      + StringTable.formatInts(3182, 110, 61)
      + StringTable.formatInts(3292, 110, 71)
      + StringTable.formatInts(3402, 110, 94)
      + StringTable.formatInts(3512, 110, 115)
      + StringTable.formatInts(3622, 110, 94)
      + StringTable.formatInts(3732, 110, 34)
      + StringTable.formatInts(3842, 110, 53)
      + StringTable.formatInts(3952, 110, 118)
      + StringTable.formatInts(4062, 110, 36)
      + StringTable.formatInts(4172, 110, 64)
      + StringTable.formatInts(4282, 110, 8)
      + StringTable.formatInts(4392, 110, 5)
      + StringTable.formatInts(4502, 106, 119);
  public static final String prime8192 =
      StringTable.formatInts(4608, 110, 7)
      + StringTable.formatInts(4718, 110, 94)
      + StringTable.formatInts(4828, 110, 75)
      + StringTable.formatInts(4938, 110, 2)
      + StringTable.formatInts(5048, 110, 1)
      + StringTable.formatInts(5158, 110, 99)
      + StringTable.formatInts(5268, 110, 62)
      + StringTable.formatInts(5378, 110, 58)
      + StringTable.formatInts(5488, 110, 37)
      + StringTable.formatInts(5598, 110, 71)
      + StringTable.formatInts(5708, 110, 67)
      + StringTable.formatInts(5818, 110, 65)
      + StringTable.formatInts(5928, 110, 41)
      + StringTable.formatInts(6038, 110, 19)
      + StringTable.formatInts(6148, 110, 70)
      + StringTable.formatInts(6258, 110, 74)
      + StringTable.formatInts(6368, 110, 89)
      + StringTable.formatInts(6478, 110, 108)
      + StringTable.formatInts(6588, 68, 93);
  /**
   * Alternate 2048 bit Prime Modulus.
   */
  public static String altPrime2048 =
      StringTable.formatInts(6656, 48, 68)
      + StringTable.formatInts(6704, 48, 30)
      + StringTable.formatInts(6752, 48, 54)
      + StringTable.formatInts(6800, 48, 68)
      + StringTable.formatInts(6848, 48, 120)
      + StringTable.formatInts(6896, 48, 57)
      + StringTable.formatInts(6944, 48, 6)
      + StringTable.formatInts(6992, 48, 93)
      + StringTable.formatInts(7040, 48, 107)
      + StringTable.formatInts(7088, 48, 107)
      + StringTable.formatInts(7136, 32, 58);
  /**
   * Alternate-set prime chosen only when the mapped key size is exactly 3072 and useAltPrime is
   * true; the later alternate primes follow the same rule at their sizes.
   */
  public static String altPrime3072 =
      StringTable.formatInts(7168, 48, 23)
      + StringTable.formatInts(7216, 48, 119)
      + StringTable.formatInts(7264, 48, 58)
      + StringTable.formatInts(7312, 48, 54)
      + StringTable.formatInts(7360, 48, 0)
      + StringTable.formatInts(7408, 48, 30)
      + StringTable.formatInts(7456, 48, 11)
      + StringTable.formatInts(7504, 48, 91)
      + StringTable.formatInts(7552, 48, 79)
      + StringTable.formatInts(7600, 48, 63)
      + StringTable.formatInts(7648, 48, 11)
      + StringTable.formatInts(7696, 48, 29)
      + StringTable.formatInts(7744, 48, 101)
      + StringTable.formatInts(7792, 48, 11)
      + StringTable.formatInts(7840, 48, 113)
      + StringTable.formatInts(7888, 48, 77);
  public static String altPrime4096 =
      StringTable.formatInts(7936, 48, 89)
      + StringTable.formatInts(7984, 48, 28)
      + StringTable.formatInts(8032, 48, 30)
      + StringTable.formatInts(8080, 48, 67)
      + StringTable.formatInts(8128, 48, 49)
      + StringTable.formatInts(8176, 48, 89)
      + StringTable.formatInts(8224, 48, 32)
      + StringTable.formatInts(8272, 48, 109)
      + StringTable.formatInts(8320, 48, 126)
      + StringTable.formatInts(8368, 48, 107)
      + StringTable.formatInts(8416, 48, 126)
      + StringTable.formatInts(8464, 48, 20)
      + StringTable.formatInts(8512, 48, 98)
      + StringTable.formatInts(8560, 48, 2)
      + StringTable.formatInts(8608, 48, 62)
      + StringTable.formatInts(8656, 48, 44)
      + StringTable.formatInts(8704, 48, 86)
      + StringTable.formatInts(8752, 48, 70)
      + StringTable.formatInts(8800, 48, 54)
      + StringTable.formatInts(8848, 48, 22)
      + StringTable.formatInts(8896, 48, 64)
      + StringTable.formatInts(8944, 16, 71);

  public static String altPrime6144 =
      StringTable.formatInts(8960, 48, 67)
      + StringTable.formatInts(9008, 48, 60)
      + StringTable.formatInts(9056, 48, 105)
      + StringTable.formatInts(9104, 48, 115)
      + StringTable.formatInts(9152, 48, 59)
      + StringTable.formatInts(9200, 48, 79)
      + StringTable.formatInts(9248, 48, 9)
      + StringTable.formatInts(9296, 48, 123)
      + StringTable.formatInts(9344, 48, 56)
      + StringTable.formatInts(9392, 48, 40)
      + StringTable.formatInts(9440, 48, 95)
      + StringTable.formatInts(9488, 48, 19)
      + StringTable.formatInts(9536, 48, 96)
      + StringTable.formatInts(9584, 48, 127)
      + StringTable.formatInts(9632, 48, 76)
      + StringTable.formatInts(9680, 48, 13)
      + StringTable.formatInts(9728, 48, 83)
      + StringTable.formatInts(9776, 48, 79)
      + StringTable.formatInts(9824, 48, 22)
      + StringTable.formatInts(9872, 48, 2)
      + StringTable.formatInts(9920, 48, 13)
      + StringTable.formatInts(9968, 48, 67)
      + StringTable.formatInts(10016, 48, 99)
      + StringTable.formatInts(10064, 48, 14)
      + StringTable.formatInts(10112, 48, 98)
      + StringTable.formatInts(10160, 48, 54)
      + StringTable.formatInts(10208, 48, 32)
      + StringTable.formatInts(10256, 48, 58)
      + StringTable.formatInts(10304, 48, 9)
      + StringTable.formatInts(10352, 48, 26)
      + StringTable.formatInts(10400, 48, 78)
      + StringTable.formatInts(10448, 48, 108);

  public static String altPrime8192 =
      StringTable.formatInts(10496, 48, 116)
      + StringTable.formatInts(10544, 48, 63)
      + StringTable.formatInts(10592, 48, 3)
      + StringTable.formatInts(10640, 48, 83)
      + StringTable.formatInts(10688, 48, 47)
      + StringTable.formatInts(10736, 48, 107)
      + StringTable.formatInts(10784, 48, 35)
      + StringTable.formatInts(10832, 48, 82)
      + StringTable.formatInts(10880, 48, 62)
      + StringTable.formatInts(10928, 48, 101)
      + StringTable.formatInts(10976, 48, 94)
      + StringTable.formatInts(11024, 48, 13)
      + StringTable.formatInts(11072, 48, 1)
      + StringTable.formatInts(11120, 48, 49)
      + StringTable.formatInts(11168, 48, 5)
      + StringTable.formatInts(11216, 48, 8)
      + StringTable.formatInts(11264, 48, 78)
      + StringTable.formatInts(11312, 48, 30)
      + StringTable.formatInts(11360, 48, 6)
      + StringTable.formatInts(11408, 48, 20)
      + StringTable.formatInts(11456, 48, 24)
      + StringTable.formatInts(11504, 48, 42)
      + StringTable.formatInts(11552, 48, 66)
      + StringTable.formatInts(11600, 48, 98)
      + StringTable.formatInts(11648, 48, 111)
      + StringTable.formatInts(11696, 48, 27)
      + StringTable.formatInts(11744, 48, 78)
      + StringTable.formatInts(11792, 48, 21)
      + StringTable.formatInts(11840, 48, 122)
      + StringTable.formatInts(11888, 48, 23)
      + StringTable.formatInts(11936, 48, 11)
      + StringTable.formatInts(11984, 48, 50)
      + StringTable.formatInts(12032, 48, 15)
      + StringTable.formatInts(12080, 48, 78)
      + StringTable.formatInts(12128, 48, 39)
      + StringTable.formatInts(12176, 48, 102)
      + StringTable.formatInts(12224, 48, 102)
      + StringTable.formatInts(12272, 48, 112)
      + StringTable.formatInts(12320, 48, 48)
      + StringTable.formatInts(12368, 48, 107)
      + StringTable.formatInts(12416, 48, 14)
      + StringTable.formatInts(12464, 48, 125)
      + StringTable.formatInts(12512, 32, 86);
  /**
   * groupSizes[i] is the bit length of groupPrimes[i]; initialize relies on that pairing and on
   * entry 0 being the 1024 bit starting group.
   */
  public static final int[] groupSizes = {1024, 1536, 2048, 3072, 4096, 6144, 8192};
  /**
   * Declared after the prime strings, so static initialization in text order fills this array with
   * built strings rather than nulls.
   */
  public static final String[] groupPrimes =
      {prime1024, prime1536, prime2048, prime3072,
       prime4096, prime6144, prime8192};
  /**
   * The same pairing for the alternate set, starting at 2048 bits.
   */
  public static final int[] altGroupSizes = {2048, 3072, 4096, 6144, 8192};
  /**
   * Also declared after its strings, for the same initialization-order reason.
   */
  public static final String[] altGroupPrimes =
      {altPrime2048, altPrime3072, altPrime4096, altPrime6144, altPrime8192};

  /**
   * Handles one side of a Diffie-Hellman key exchange.
   */
  public static class DhPartyA extends TlsExtension {

    /**
     * Computes the shared secret from the peer public key and this party's private key.
     */
    @Override
    public void computeSharedSecret() {
      // The peer key must be set through setPeerKeyBytes or setPeerPublicKey before this runs.
      sharedSecret = peerPublicKey.modPow(privateKey, modulus);
    }

    /**
     * Assign this party's public key.
     */
    @Override
    public void setPublicKey(BigInteger key) {
      publicKey = key;
    }

    /**
     * Gets this party's public key.
     *
     * @return this party's public key
     */
    @Override
    public byte[] getPublicKey() {
      // Minimal two's-complement bytes; getPaddedPublicKey gives the fixed modulus length.
      return publicKey.toByteArray();
    }

    /**
     * Assign the peer public key for this party.
     */
    @Override
    public void setPeerPublicKey(BigInteger key) {
      // Stores without a range check; only setPeerKeyBytes checks the value.
      peerPublicKey = key;
    }
  }

  /**
   * Handles one side of a Diffie-Hellman key exchange.
   */
  public static class DhPartyB extends TlsExtension {

    /**
     * Computes the shared secret from the peer public key and this party's private key.
     */
    @Override
    public void computeSharedSecret() {
      // In this class the field publicKey holds the peer value, so the result is still the peer
      // key raised to the private key mod the modulus.
      sharedSecret = publicKey.modPow(privateKey, modulus);
    }

    /**
     * Assign this party's public key.
     */
    @Override
    public void setPublicKey(BigInteger key) {
      // This party's own public key goes into the peerPublicKey field here.
      peerPublicKey = key;
    }

    /**
     * Gets this party's public key.
     *
     * @return this party's public key
     */
    @Override
    public byte[] getPublicKey() {
      // Reads peerPublicKey because that is where setPublicKey put this party's key.
      return peerPublicKey.toByteArray();
    }

    /**
     * Assign the peer public key for this party.
     */
    @Override
    public void setPeerPublicKey(BigInteger key) {
      // The peer key goes into the field publicKey, which computeSharedSecret raises to the
      // private key.
      publicKey = key;
    }
  }
}
