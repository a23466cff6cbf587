/*
 * Static helpers that route key generation, signing, verification, RSA-style encryption, PBKDF2
 * derivation, hashing and random fill through engines obtained from EngineFactory. When
 * EngineFactory.isNative() is true they use an AsymmetricCrypto engine; otherwise they use in-code
 * RsaEngine, DsaSignatureEngine and EdDsaSigner paths. Key material moves between engines and
 * plain holders (EcPrivateKeyData, ByteArrayHolder, KeyPayload) as unsigned big-endian byte arrays
 * made by toUnsignedBytes and padded or cut by resizeBytes. On the non-native path, sign and
 * verifyWithOptions hash the message with getHash and pass the digest to signInternal or
 * verifyInternal, which pick the engine from the holder's runtime type. The static PatternWrapper
 * is the only shared state, and the verify methods turn a CodecException into false.
 */
package nts;

import app.text.*;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class Bytes {
	
	/**
	 * Holds the pattern whose first capture group parseKey and parseKeyWithSize pass to
	 * openWriter; the static block below builds it once when the class loads.
	 */
	public static PatternWrapper engine;
	
	static {
		engine = new PatternWrapper(Strings.joinInts3(0,239,41), 4);
	}
	
	/**
	 * Maps an algorithm name, compared without regard to case, to a fixed bit count: 160, 256,
	 * 224, 384, 512 or 128, depending on which constant matches. Four of the sizes accept two
	 * spellings. Any other name gives -1.
	 */
	public static int getKeySize(String algorithm) {
		if(Codec.equalsIgnoreCaseText(algorithm, Strings.joinInts3(295,4,92))) {
			return 160;
		}else if(algorithm.equalsIgnoreCase(Strings.joinInts3(299,6,62)) || algorithm.equalsIgnoreCase(Strings.joinInts3(305,7,7))) {
			return 256;
		}else if(algorithm.equalsIgnoreCase(Strings.joinInts3(312,6,17)) || algorithm.equalsIgnoreCase(Strings.joinInts3(318,7,39))) {
			return 224;
		}else if(algorithm.equalsIgnoreCase(Strings.joinInts3(325,6,32)) || algorithm.equalsIgnoreCase(Strings.joinInts3(331,7,79))) {
			return 384;
		}else if(algorithm.equalsIgnoreCase(Strings.joinInts3(338,6,25)) || algorithm.equalsIgnoreCase(Strings.joinInts3(344,7,48))) {
			return 512;
		}else if(algorithm.equalsIgnoreCase(Strings.joinInts3(351,3,67))) {
			return 128;
		}else {
			return -1;
		}
	}

	public static int getModulusBits(CipherEngine2 key) {
		return key.keyBits;
	}

	public static StreamWriter getHash(String algorithm){
		return EngineFactory.current.createStream(algorithm);
	}
	
	/**
	 * Drops at most one leading zero byte, the sign byte BigInteger.toByteArray adds when the
	 * magnitude's top bit is set; {0x00,0x80} becomes {0x80}. bytes[0] is read unconditionally, so
	 * the array must not be empty, and an input whose first byte is non-zero comes back as the
	 * same array.
	 */
	public static byte[] stripLeadingZero(byte[] bytes) {
		if(bytes[0]==0) {
			byte[] a = new byte[bytes.length-1];
			System.arraycopy(bytes, 1, a, 0, a.length);
			bytes = a;
		}
		return bytes;
	}

	public static int getPrivateBits(CipherEngine2 key){
		return key.blockBits;
	}
	
	public static int getKeyBits(ArrayHolder algorithm){
		return algorithm.count;
	}

	/**
	 * Both branches open the store under the same engine name; only the engine class and the field
	 * that carries typeId differ.
	 */
	public static Object generateKey(int typeId) {
		
		if(EngineFactory.isNative()) {
			
			AsymmetricCrypto engine = (AsymmetricCrypto) getAlgorithmKey(Strings.joinInts3(1001,4,103));		
			engine.curveId = typeId;
			return engine.generateKey(true);
			
		}else {		
			EdDsaSigner engine = (EdDsaSigner) getAlgorithmKey(Strings.joinInts3(1001,4,103));		
			// The disposed flag is cleared and the key type stored in keyData before
			// getKeyPair(true) is called.
			engine.disposed = false;
			engine.keyData.typeId = typeId;
			return engine.getKeyPair(true);
		}
		
	}	

	/**
	 * Pads the p-sized fields to a whole number of 64-bit words and the q-sized fields to 20, 28
	 * or 32 bytes, chosen from the padded p length. For a 129-byte p with a sign byte:
	 * (1032+8)/64*64 = 1024 bits, so p, g and y become 128 bytes. A 127-byte p gives
	 * (1016+8)/64*64 = 1024 as well.
	 */
	public static void normalizeDsaParams(ByteArrayHolder keyParams) {
		
		int paddedLength = (keyParams.primaryBytes.length * 8 + 8) / 64 * 64;
		
		paddedLength = paddedLength/8;
		keyParams.fourthBytes = resizeBytes(paddedLength, keyParams.fourthBytes);	
		keyParams.thirdBytes = resizeBytes(paddedLength, keyParams.thirdBytes);		
		keyParams.primaryBytes = resizeBytes(paddedLength, keyParams.primaryBytes);
		
		int qSize = 0;
		// paddedLength is in bytes here. Below 256 bytes q is 160 bits. From 256 to 383 bytes q is
		// 256 bits only when q already holds 31 to 33 bytes, otherwise 224. From 384 bytes up q is
		// always 256 bits.
		if(paddedLength<256) {
			qSize = 160;
		}else {
			if(paddedLength<384) {
				if(keyParams.secondaryBytes.length>33||keyParams.secondaryBytes.length<31){
					qSize = 224;			        		
				}else {
					qSize = 256;			        		
				}		
			}else {
				qSize = 256;			        		
			}
		}
		
		qSize = qSize/8;
		
		// q and the private value share q's width; resizeBytes left-pads with zeros or drops
		// leading bytes, and leaves null fields null.
		keyParams.secondaryBytes = resizeBytes(qSize, keyParams.secondaryBytes);			
        keyParams.fifthBytes = resizeBytes(qSize, keyParams.fifthBytes);
		
	}
	
	public static void updateBlockCipher(BlockCipher cipher, byte[] data) {
		cipher.init(data);
	}	

	/**
	 * Rounds the modulus byte length to the nearest multiple of 8, rounding up when the remainder
	 * is 4 or more, and resizes the full-length fields to it. A 257-byte modulus with a sign byte
	 * gives (257-1+0)*8 = 2048 bits, so 256 bytes. A 255-byte modulus gives (255-7+8)*8 = 2048
	 * too.
	 */
	public static void normalizeRsaKey(EcPrivateKeyData ecKey) {
		if(ecKey.modulus==null) {
			return;
		}
		
		int hBits = (ecKey.modulus.length - ecKey.modulus.length%8  + (ecKey.modulus.length%8<4?0:8))*8;
		ecKey.modulus = resizeBytes(hBits/8, ecKey.modulus);
		ecKey.privateExponent = resizeBytes(hBits/8, ecKey.privateExponent);
		
		// The primes, CRT exponents and coefficient are half the modulus width, so 128 bytes each
		// for a 256-byte modulus.
		hBits = hBits/2;
		ecKey.primeP = resizeBytes(hBits/8, ecKey.primeP);
		ecKey.primeQ = resizeBytes(hBits/8, ecKey.primeQ);
		ecKey.primeExponentQ = resizeBytes(hBits/8, ecKey.primeExponentQ);
		ecKey.crtCoefficient = resizeBytes(hBits/8, ecKey.crtCoefficient);
		ecKey.primeExponentP = resizeBytes(hBits/8, ecKey.primeExponentP);
	}

	/**
	 * Fills in missing key material for RSA and DSA engines, and for the DhKeyParams holder, then
	 * copies it into a byte-array holder. AsymmetricCrypto and EdDsaSigner build their own output.
	 * isPrivate decides whether the secret value is included.
	 */
	public static Object exportKey(ArrayHolder kh, boolean isPrivate){

		try{
			
			if(kh instanceof AsymmetricCrypto) {
				
				return ((AsymmetricCrypto)kh).generateKey(isPrivate);
				
			}else if(kh instanceof RsaEngine) {
				
				RsaEngine keyParams = (RsaEngine) kh;
				if(keyParams.modulus==null) {
					
					// The public exponent is parsed from a constant decimal string. Generation
					// runs only when the engine has no modulus yet, so an existing key is exported
					// as it stands.
					keyParams.publicExponent = new BigInteger(IntFormatter2.buildInts(1257,5,98));
					SecureRandom rnd = new SecureRandom();
					while (true) {
						// Each prime has count/2 bits and certainty 100, which makes the chance of
						// a composite at most 2^-100.
						keyParams.primeP = new BigInteger(keyParams.count / 2, 100, rnd);				
						keyParams.primeQ = new BigInteger(keyParams.count / 2, 100, rnd);	
						
						
						// Ordering P ≥ Q keeps crtCoefficient defined as Q⁻¹ mod P for the larger
						// prime.
						if(keyParams.primeP.compareTo(keyParams.primeQ)<0) {
							BigInteger t= keyParams.primeP;
							keyParams.primeP = keyParams.primeQ;
							keyParams.primeQ = t;
						}

						keyParams.modulus = keyParams.primeP.multiply(keyParams.primeQ);
						// Two count/2-bit primes multiply to count-1 or count bits; only a product
						// of exactly count bits is kept, otherwise both primes are drawn again.
						if(keyParams.modulus.bitLength() != keyParams.count) {
							continue;
						}
						
						BigInteger p1 = keyParams.primeP.subtract(BigInteger.ONE);
						BigInteger q1 = keyParams.primeQ.subtract(BigInteger.ONE);
						BigInteger phi = p1.multiply(q1);
						
						// The CRT values need e to be invertible mod phi, (p-1) and (q-1). When
						// gcd(e, phi) is not 1 they are left unset for this round.
						if (keyParams.publicExponent.gcd(phi).equals(BigInteger.ONE)){
							keyParams.privateExponent = keyParams.publicExponent.modInverse(phi);
							keyParams.primeExponentP = keyParams.publicExponent.modInverse(p1);
							keyParams.primeExponentQ = keyParams.publicExponent.modInverse(q1);
							keyParams.crtCoefficient = keyParams.primeQ.modInverse(keyParams.primeP);
						}
						
						// The private exponent must fill count/8 bytes; for count 2048 that is 256
						// bytes, and a shorter d triggers a fresh pair of primes.
						if(((keyParams.privateExponent.bitLength()+7)/8) != (keyParams.count/8)){
							continue;
						}
						
						break;
					}	

				}
					EcPrivateKeyData ecKey = new EcPrivateKeyData();
					
					// The modulus keeps toByteArray's sign byte, so a 2048-bit modulus exports as
					// 257 bytes; normalizeRsaKey rounds that back to 256. All other values are
					// unsigned.
					ecKey.modulus = keyParams.modulus.toByteArray();
					ecKey.publicExponent = toUnsignedBytes(keyParams.publicExponent);
					
					ecKey.primeP = toUnsignedBytes(keyParams.primeP);
					ecKey.primeQ = toUnsignedBytes(keyParams.primeQ);
					
					ecKey.primeExponentP = toUnsignedBytes(keyParams.primeExponentP);
					ecKey.primeExponentQ = toUnsignedBytes(keyParams.primeExponentQ);
					ecKey.crtCoefficient = toUnsignedBytes(keyParams.crtCoefficient);
					
					if(isPrivate) {
						ecKey.privateExponent = toUnsignedBytes(keyParams.privateExponent);
					}	
					
					return ecKey;					

				}else if(kh instanceof DsaSignatureEngine) {
					
	                DsaSignatureEngine keyParams = (DsaSignatureEngine) kh;
	                // Parameters and key are generated only when generatorG is absent; otherwise
	                // the engine's existing values are exported.
	                if(keyParams.generatorG==null) {
	                	
	                	Random randomSource = new SecureRandom();
	                	
	                	int qBits = 0;
		                int pBits = keyParams.count;
		                // A p size from 512 to 4096 that is a multiple of 64 gets a 160-bit q
		                // below 2048 and a 256-bit q from 2048. Any other size leaves qBits at 0,
		                // and BigInteger.pow(-1) below then throws ArithmeticException, rethrown
		                // through sneakyThrow.
		                if(pBits>=512&&pBits<=4096&&pBits%64==0) {
		                	if(pBits<2048) {
		                		qBits = 160;
		                	}else {
		                		qBits = 256;
		                	}
		                }

	        		 // Each range spans exactly the numbers of that bit length: for qBits 160 it
	        		 // is 2^159 to 2^160-1.
	        		 BigInteger qMinimum = BigInteger.TWO.pow(qBits - 1);
	                 BigInteger qMaximum = BigInteger.TWO.pow(qBits).subtract(BigInteger.ONE);
	        		 BigInteger pMinimum = BigInteger.TWO.pow(pBits - 1);
	                 BigInteger pMaximum = BigInteger.TWO.pow(pBits).subtract(BigInteger.ONE);
	                
	                 BigInteger pSearchPrime;
	                	while (true) {
	        				BigInteger qSearchPrime = searchRandomPrime(qMinimum, qMaximum, BigInteger.ZERO,
	        						BigInteger.ONE, randomSource);
	        				keyParams.orderQ = qSearchPrime;
	        				// Searching with residue 1 modulo q yields p ≡ 1 (mod q), so q divides
	        				// p-1 and a subgroup of order q exists.
	        				pSearchPrime = searchRandomPrime(pMinimum, pMaximum, BigInteger.ONE, keyParams.orderQ,
	        						randomSource);
	        				keyParams.modulusP = pSearchPrime;
	        				
		        			// A null p means no such prime was found for this q, so a new q is
		        			// drawn.
		        			if (pSearchPrime != null)
		        				break;		        			
	                	}
	                    {
	                    	BigInteger h = BigInteger.TWO;
    		        		// k is the cofactor (p-1)/q. Because q is prime, h^k mod p has order q
    		        		// whenever it is greater than 1, which is the stopping test below.
    		        		BigInteger k = pSearchPrime.subtract(BigInteger.ONE).divide(keyParams.orderQ);
    		        		while (true) {
	        		      
	        	        		// h runs 2, 3, … below p-1. If it reaches p-1, the loop ends with
	        	        		// whatever generatorG last held.
	        	        		if(h.compareTo(keyParams.modulusP.subtract(BigInteger.ONE))<0) {
	        	        			keyParams.generatorG = h.modPow(k, keyParams.modulusP);
	        	        			if(keyParams.generatorG.compareTo(BigInteger.ONE)>0) {
	        	        				break;	        	        			
	        	        			}	        	        			
	        	        		}else {
	        	        			break;
	        	        		}
	        	        		
	        	        		h = h.add(BigInteger.ONE);     	        						        	        			
    		        		}
	        	        	
	            		}                		               		

	                	// extraValue is the private value, drawn as a random qBits-bit number
	                	// until it lies strictly between 0 and q; publicValueY is then g^x mod p.
	                	keyParams.extraValue =  new BigInteger(qBits, randomSource);
	                	while(true) {
                    		
	        	        	if(keyParams.extraValue.compareTo(BigInteger.ZERO)>0&&keyParams.extraValue.compareTo(keyParams.orderQ)<0) {
	        	        		keyParams.publicValueY = keyParams.generatorG.modPow(keyParams.extraValue, keyParams.modulusP);
	        	        		break;
	        	        	}        	        						        	        			
        	        	
        	        	keyParams.extraValue =  new BigInteger(qBits, randomSource);
	                	}	                	
	                	
	                }

				// publicValueY is copied only when present. The private value goes into fifthBytes
				// only when isPrivate is set.
				ByteArrayHolder ecKey = new ByteArrayHolder();

				ecKey.primaryBytes = toUnsignedBytes(keyParams.modulusP);
				ecKey.secondaryBytes = toUnsignedBytes(keyParams.orderQ);
				ecKey.thirdBytes = toUnsignedBytes(keyParams.generatorG);
				if(keyParams.publicValueY!=null) {
					ecKey.fourthBytes = toUnsignedBytes(keyParams.publicValueY);
				}
				
				if(isPrivate) {
					ecKey.fifthBytes = toUnsignedBytes(keyParams.extraValue);
				}				

					return ecKey;		                
		                
	            } else if(kh instanceof DhKeyParams) {
	                // Generates values only when publicExponent is null: a prime of count bits as
	                // modulus and a count-1-bit prime qx as test exponent.
	                DhKeyParams keyParams = (DhKeyParams) kh;
	                
	                if(keyParams.publicExponent==null) {
	    	            Random randomSource = new SecureRandom();
	    	            
	    	            BigInteger qx = new BigInteger(keyParams.count-1, 100, randomSource);
	    	            keyParams.modulus = new BigInteger(keyParams.count, 100, randomSource);
	    	            
	    	            do {
	    	                // Candidates of count/2 bits are redrawn until both their power to a
	    	                // random 2-bit exponent and their power to qx have low 32 bits other
	    	                // than 1.
	    	                keyParams.publicExponent = new BigInteger(keyParams.count/2, randomSource);
	    	                BigInteger v = keyParams.publicExponent.modPow(new BigInteger(2, randomSource), keyParams.modulus);
	    	                BigInteger vx = keyParams.publicExponent.modPow(qx, keyParams.modulus);
	    	                if(v.intValue()!=1&&vx.intValue()!=1) {
	    	                	break;
	    	                }	    	            
	    	           }while(true);
	    	
	    	            do {
	    	                // crtCoefficient is redrawn until it is below modulus-1;
	    	                // privateExponent is publicExponent raised to it mod modulus.
	    	                keyParams.crtCoefficient = new BigInteger(keyParams.count, randomSource);
	    	                if(keyParams.crtCoefficient.compareTo(keyParams.modulus.subtract(BigInteger.ONE)) <0){
	    	                	break;
	    	                }
	    	           }while(true);
	    	    
	    	            keyParams.privateExponent = keyParams.publicExponent.modPow(keyParams.crtCoefficient, keyParams.modulus);
	                	
	                }
	              
	                KeyPairHolder ecKey = new KeyPairHolder();

	                // The values are encoded but not stored in the returned holder.
	                toUnsignedBytes(keyParams.modulus);
	                toUnsignedBytes(keyParams.publicExponent);
	                toUnsignedBytes(keyParams.privateExponent);

	                if(isPrivate) {
	                	toUnsignedBytes(keyParams.crtCoefficient);
	                }
	               
	                return ecKey; 	                
	            } else {
					
	            	if(kh instanceof EdDsaSigner) {
	            		
						return ((EdDsaSigner)kh).getKeyPair(isPrivate);
						
	            	}else {
	            		            		
		                // Holders of any other type end in a CodecException, which the catch below
		                // rethrows unchanged.
		                throw new CodecException(Strings.joinInts3(267,28,5));					
	            		
	            	}
	            }				
			}catch(Throwable ex){
	            // Checked exceptions leave the method unwrapped, through sneakyThrow.
	            throw sneakyThrow(ex);
	        }
	}
	
	/**
	 * Looks for a prime x in [a, b] with x ≡ c (mod d), returning null when there is none. If g =
	 * gcd(c, d) exceeds 1, every such x is a multiple of g, so only g itself can be prime and it
	 * is returned when it lies in range.
	 */
	public static BigInteger searchPrime(BigInteger a, BigInteger b, BigInteger c, BigInteger d) throws CodecException {
		
		BigInteger v = c.gcd(d);
        if (!v.equals(BigInteger.ONE)) {
            if (a.compareTo(v) <= 0 && v.compareTo(b) <= 0) {
                return v;
            } else {
                return null;
            }
        }
        // An odd modulus is doubled in a recursive call after c is adjusted by j, so the search
        // always proceeds in the even-modulus branch.
        if (d.testBit(0)) {
            BigInteger j = ((BigInteger.ONE.subtract(c)).multiply(d)).mod(BigInteger.valueOf(2));
            return searchPrime(a, b, j.add(c), d.multiply(BigInteger.valueOf(2)));
        } else {
            // k is the smallest value ≥ a with k ≡ c (mod d). For a=10, c=1, d=6: (1-10) mod 6 =
            // 3, so k = 13. Above b it returns null at once.
            BigInteger k = (c.subtract(a)).mod(d).add(a);
            if (k.compareTo(b) == 1) {
                return null;
            }
            // PrimeSequence supplies candidates up to b with step d. The first one that passes
            // isProbablePrime(20) is returned; if the sequence runs out, null.
            PrimeSequence r = new PrimeSequence(k, b, d);
            do {
            	k = r.next();
                if (k == null) {
                    return null;
                }
            } while (!k.isProbablePrime(20));

            return k;
        }
	}

	/**
	 * Picks a random start k in [a, b] and searches the window [k, k + d·bitLength(b)], capped at
	 * b, retrying until a prime is found.
	 */
	public static BigInteger searchRandomPrime(BigInteger a, BigInteger b, BigInteger c, BigInteger d, Random random) throws CodecException {
		int counter = 0;
		while (true) {
			// On the 16th pass it searches the whole range deterministically. With no prime it
			// returns null. With exactly one prime (none at or above the first) it returns that
			// prime; otherwise random windows continue.
			if (++counter == 16) {
				BigInteger p = searchPrime(a, b, c, d);
				if (p == null)
					return null;

				BigInteger q = searchPrime(p, b, c, d);
				if (q == null)
					return p;
			}
			BigInteger v = b.subtract(a);

			BigInteger k;
			// Rejection sampling: a random number with v's bit length is redrawn until it is ≤ v,
			// so k is uniform over [0, b-a] before a is added.
			do {
				k = new BigInteger(v.bitLength(), random);
			} while (k.compareTo(v) > 0);
			k = k.add(a);
			// For b of 1024 bits and d = q, the window covers 1024 steps of q above k.
			BigInteger t = k.add(d.multiply(BigInteger.valueOf(b.bitLength())));
			if (t.compareTo(b) > 0)
				t = b;

			BigInteger r = searchPrime(k, t, c, d);
			if (r != null)
				return r;
		}

	}
	
	/**
	 * The sink's name depends on whether Flags.level is 2; fillRandomRange reads bytes from it.
	 */
	public static ByteSink getCipher() throws CodecException {
		return EngineFactory.current.openReader((Flags.level==2?Strings.joinInts3(434,9,118):Strings.joinInts3(443,3,96)));
	}
	
	/**
	 * Like getHash but takes the engine from EngineFactory.forCode(bits) rather than the current
	 * one.
	 */
	public static StreamWriter getHashWithSize(String algorithm, int bits) {
		return EngineFactory.forCode(bits).createStream(algorithm);
	}

    public static ArrayHolder getAlgorithmKey(String engineName){
        return EngineFactory.current.openStore(engineName);
    }

	public static void setKeySize(CipherEngine2 key, int value) {
		key.mode = value;
	}

	public static void setKeyData(CipherEngine2 key, byte[] keyData) {
		
		// Both arms of the conditional yield the same object, so setKey runs on the key's own
		// runtime class.
		final CipherEngine2 cipherControl = key instanceof BaseCipher2?(BaseCipher2) key : key;
		cipherControl.setKey(keyData);
	}

	/**
	 * size is clipped to what fits after offset: data of 10 bytes, offset 6, size 8 gives 4. A
	 * fresh buffer of that size goes to consume and is then copied into data at offset.
	 */
	public static void cipherUpdate(ByteSink cipher, byte[] data, int offset, int size) {
		
		size = Math.min(size, data.length - offset);
		byte[] a= new byte[size];
		cipher.consume(a);
		System.arraycopy(a, 0, data, offset, size);
		
	}

	public static void fillRandomRange(byte[] data, int offset, int size) {
		ByteSink rnd = null;
		try{
			rnd = getCipher();
		}catch(CodecException e1){
		}
		cipherUpdate(rnd, data, offset, size);
	}

	public static void fillRandom(byte[] data) {
		fillRandomRange(data, 0, data.length);
	}

	/**
	 * Returns a new array of size bytes filled through fillRandomRange.
	 */
	public static byte[] randomBytes(int size) {
		byte[] a = new byte[size];
		fillRandomRange(a, 0, size);
		return a;
	}
	
	/**
	 * Collects the lowest min, the highest max and the first non-zero step over all ranges, then
	 * throws a CodecException that embeds those three numbers. The method has no normal return.
	 */
	public static void validateKeySizes(KeySizeRange[] keySizes) {
		try{
			int minKeySize=0, maxKeySize=0, minGap=0;
			for(int c=0;c<keySizes.length;c++) {
				KeySizeRange r = keySizes[c];
				
				if(minKeySize==0 || r.min<minKeySize) {
					minKeySize = r.min;
				}
				if(maxKeySize==0 || r.max>maxKeySize) {
					maxKeySize = r.max;
				}
				if(minGap==0) {
					minGap = r.step;
				}
			}
			throw new CodecException(Strings.joinInts3(1005,40,60)+minGap+Strings.joinInts3(1045,14,107)+minKeySize+Strings.joinInts3(1059,5,105)+maxKeySize+".");
			
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }		
	}
	
	/**
	 * True when any range has min ≤ keySize ≤ max and keySize-min divisible by step. For min 512,
	 * max 1024, step 64: 576 passes and 600 fails. A step of 0 inside the bounds throws
	 * ArithmeticException.
	 */
	public static boolean isValidKeySize(KeySizeRange[] keySizes, int keySize) {
		
		for(int c=0;c<keySizes.length;c++) {
			KeySizeRange r = keySizes[c];
			
			if(keySize>=r.min) {
				if(keySize<=r.max) {
					if((keySize-r.min)%r.step ==0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * On the native path the password goes to the JCE key-factory variant as characters; otherwise
	 * it is encoded to bytes for the in-code loop.
	 */
	public static byte[] pbkdf2(int iterations, String algorithm, String password, byte[] salt, int keyLength) throws CodecException {

        if (EngineFactory.isNative()) {
            return pbkdf2(iterations, algorithm, password.toCharArray(), salt, keyLength);
        } else {
            return pbkdf2(iterations, algorithm, Codec.encodeToBytes(password), salt, keyLength);
        }
	}
	
	/**
	 * PBKDF2 over the engine from getBlockCipher(algorithm): each output block T_i is the XOR of
	 * U_1..U_c, where U_1 = PRF(password, salt‖INT(i)) and each later U is PRF(password, previous
	 * U).
	 */
	public static byte[] pbkdf2(int iterations, String algorithm, byte[] password, byte[] salt, int keyLength) {
		
        final Pbkdf2Params params = new Pbkdf2Params();
		params.algorithm = algorithm;
        params.bitLength = keyLength*8;
        params.password = password;
        params.iterations = iterations;
        params.salt = salt;
        
        BlockCipher digest = getBlockCipher(algorithm);

        // Null password or salt are treated as the shared empty array.
        if (params.password == null) {
            params.password = Pbkdf2Params.EMPTY_BYTES;
        }
        if (params.salt == null) {
            params.salt = Pbkdf2Params.EMPTY_BYTES;
        }

        // bLen is the requested key length in bytes and h the PRF output length in bytes.
        int bLen = params.bitLength / 8;
        int h = getDigestSize(digest) / 8;
        params.output = new byte[bLen];

        // This is the PBKDF2 cap of (2^32-1) blocks of h bytes; larger requests throw
        // CodedException before any work.
        if (bLen > (Math.pow(2, 32) - 1) * h) {
            throw new CodedException(200,LiteralTable.formatTriple12(8, 20, 94));
        }
        
        // Block count rounds up: 32 bytes with h = 20 gives 2 blocks, a 40-byte result, trimmed to
        // 32 at the end.
        int retBlocks = bLen / h + ((bLen % h>0) ? 1 : 0);
        byte[] temp;
        byte[] result = new byte[retBlocks * h];

        for (int i = 1; i <= retBlocks; i++) {
        	
            temp = new byte[params.salt.length + 4];
            System.arraycopy(params.salt, 0, temp, 0, params.salt.length);
            // The block index i is appended to the salt as a 4-byte big-endian integer, so block 1
            // ends in 00 00 00 01.
            temp[params.salt.length + 0] = (byte) ((i & 0xFF000000) >> 24);
            temp[params.salt.length + 1] = (byte) ((i & 0x00FF0000) >> 16);
            temp[params.salt.length + 2] = (byte) ((i & 0x0000FF00) >> 8);
            temp[params.salt.length + 3] = (byte) ((i & 0x000000FF));
            int digestSize = getDigestSize(digest) / 8;
            byte[] finalArray = new byte[digestSize];

            // digest.output becomes the next input, chaining U_j, and is XORed into finalArray.
            // Zero iterations leave the block all zeros.
            for (int j = 0; j < params.iterations; j++) {
                digest.reset();
                digest.init(params.password);
                digest.process(temp, 0, temp.length);
                temp = digest.output;
                for (int k = 0; k < finalArray.length; k++) {
                    finalArray[k] ^= temp[k];
                }
            }

            // Block i lands at offset (i-1)*h.
            System.arraycopy(finalArray, 0, result, (i - 1) * h, h);
        }

        System.arraycopy(result, 0, params.output, 0, params.output.length);

        return params.output;
	}

    /**
     * Derives the key through the JCE SecretKeyFactory, with a name built from a fixed prefix plus
     * algorithm and a fixed provider. Passwords shorter than 14 characters are rejected before the
     * factory is touched.
     */
    public static byte[] pbkdf2(int iterations, String algorithm, char[] password, byte[] salt, int keyLength) throws CodecException {
    	
        if (password.length < 14) {
            throw new CodecException(StringBuilderUtil.appendCode(895,7,62, new StringBuilder().append(Strings.joinInts3(778,117,83)).append(password.length)));
        }
        
        try {
        	
            SecretKeyFactory factory = SecretKeyFactory.getInstance(Strings.joinInts3(902,10,116)+algorithm, Strings.joinInts3(912,6,42));
            // PBEKeySpec takes the length in bits, so keyLength 32 requests 256 bits.
            PBEKeySpec keySpec = new PBEKeySpec(password, salt, iterations, keyLength * 8);            
			return factory.generateSecret(keySpec).getEncoded();
			
        } catch (Exception e) {
            // Any JCE failure becomes a CodecException carrying only the original message.
            throw new CodecException(e.getMessage());
        }
    }

	/**
	 * Returns input at exactly resizeTo bytes: a longer array is left-padded with zeros, a shorter
	 * one keeps its last resizeTo bytes. Three bytes resized to 5 are copied at offset 2; five
	 * bytes resized to 3 are copied from offset 2. Null stays null, and an equal length returns
	 * the same array.
	 */
	public static byte[] resizeBytes(int resizeTo, byte[] input) {
		if(input==null) {
			return null;
		}
		int len = resizeTo - input.length;
		if(len!=0) {
			len = input.length+len;
			byte[] a = new byte[len];
			if(resizeTo > input.length) {
				System.arraycopy(input, 0, a, resizeTo-input.length, input.length);			
			}else {
				System.arraycopy(input, -(resizeTo-input.length), a, 0, a.length);	
			}
			
			return a;
		}
		
		return input;
	}
	
	/**
	 * Verifies with PKCS#1-style padding, mgf1 off.
	 */
	public static boolean verify(Object keyParams, byte[] dataToVerify, byte[] sigToBeVerify, String algorithm){
		return verifyWithOptions(keyParams, dataToVerify, sigToBeVerify, algorithm, false);
	}
	
	/**
	 * On the native path the engine name follows the key holder type. sigToBeVerify is fed through
	 * updateSignature and dataToVerify is passed to verifySignature, stripped of one leading zero
	 * unless the engine's algorithm matches one constant.
	 */
	public static boolean verifyWithOptions(Object keyParams, byte[] dataToVerify, byte[] sigToBeVerify, String algorithm, boolean mgf1){
				
		try{			
			if(EngineFactory.isNative()) {
				
				String engineName = Strings.joinInts3(551,3,18);
				if(keyParams instanceof ByteArrayHolder) {
					engineName = Strings.joinInts3(554,3,123);
				}else if(keyParams instanceof KeyPayload) {
					engineName = Strings.joinInts3(557,5,4);
				}
				AsymmetricCrypto engine = (AsymmetricCrypto) getAlgorithmKey(engineName);
				engine.importKeyChecked(keyParams);
				try{
					engine.initSignature(algorithm, false, mgf1, -1);	
					engine.updateSignature(sigToBeVerify, 0, sigToBeVerify.length);
		        	if(engine.algorithm.equals(StringTable2.joinInts4(495,5,99))) {				        		
		        		 return engine.verifySignature(dataToVerify);
		        	}else {
		        		return engine.verifySignature(stripLeadingZero(dataToVerify));
		        	}
				}catch(Exception e){
					throw new CodecException(e.getMessage());
				}

			}else {
			
				if(keyParams instanceof KeyPayload) {
					KeyPayload ecKey= (KeyPayload) keyParams;
					// An EdDsa KeyPayload with no algorithm is handled by the signer directly. The
					// signer verifies raw bytes when its loaded key is EdDsa, and otherwise checks
					// against the Sha1Digest hash of sigToBeVerify.
					if(ecKey.isEdDsaType()&&Codec.isNullOrEmpty(algorithm)) {
						EdDsaSigner verifyEngine = (EdDsaSigner) getAlgorithmKey(Strings.joinInts3(562,5,39));
						verifyEngine.disposed = false;
						verifyEngine.setKey(ecKey);
						
						if(verifyEngine.keyData.isEdDsaType()) {
							return verifyEngine.verify(sigToBeVerify, dataToVerify);							
						}						
						
						return verifyEngine.verifyTwoScalar(new Sha1Digest().hash(sigToBeVerify),dataToVerify);
					}
				}
				
				// Every other case hashes sigToBeVerify with the named algorithm and verifies the
				// digest via verifyInternal, with DER conversion on.
				return verifyInternal(keyParams, dataToVerify, getHash(algorithm).hash(sigToBeVerify), algorithm, mgf1, algorithm, -1, true);
			}
		}catch (CodecException e){
			return false;
		}
	}	

	/**
	 * Chooses the verifier from the key holder: EcPrivateKeyData uses RsaEngine, KeyPayload uses
	 * EdDsaSigner. Anything else is cast to ByteArrayHolder for DsaSignatureEngine, so an
	 * unrelated type throws ClassCastException.
	 */
	public static boolean verifyInternal(Object keyParams, byte[] dataToVerify, byte[] sigToBeVerify, String algorithm, boolean mgf1, String mgf1The_Hash, int sLen, boolean converetdSigToDER) {
		
		try {
			
			if(EngineFactory.isNative()) {
				
				String engineName = Strings.joinInts3(567,3,15);
				if(keyParams instanceof EcPrivateKeyData) {
					engineName = Strings.joinInts3(570,3,37);
				}else if(keyParams instanceof KeyPayload) {
					engineName = Strings.joinInts3(573,5,39);
				}
				AsymmetricCrypto engine = (AsymmetricCrypto) getAlgorithmKey(engineName);
				engine.importKeyChecked(keyParams);
				return engine.verifyDigest(sigToBeVerify, algorithm, dataToVerify, false);				

			}else {
				if(keyParams instanceof EcPrivateKeyData) {
					final RsaEngine verifyEngine = (RsaEngine) getAlgorithmKey(Strings.joinInts3(578,3,74));
					verifyEngine.loadKeyParameters((EcPrivateKeyData)keyParams);
					return verifyEngine.verifySignature(sigToBeVerify, algorithm, dataToVerify, mgf1, mgf1The_Hash, sLen, converetdSigToDER);
				}else if(keyParams instanceof KeyPayload){
					final EdDsaSigner verifyEngine = (EdDsaSigner) getAlgorithmKey(Strings.joinInts3(581,5,2));
					
					verifyEngine.setKey((KeyPayload)keyParams);
					return verifyEngine.verifyTwoScalar(sigToBeVerify, dataToVerify);				
					
				}else {		
					
					final DsaSignatureEngine verifyEngine = (DsaSignatureEngine) getAlgorithmKey(Strings.joinInts3(586,3,40));
					verifyEngine.setKeyParams((ByteArrayHolder) keyParams);				
					return verifyEngine.verifySignature(sigToBeVerify, algorithm, dataToVerify);		
					
				}
			}			
		}catch (CodecException e){
			return false;
		}
	}
	
	/**
	 * Splits a DER SEQUENCE of two INTEGERs into the raw content of r and s, including any sign
	 * bytes. Every length is bounds-checked against the array, and any failed check returns false.
	 */
	public static boolean parseDerSignature(final byte[] der, final DerSignatureParts dst) {
		if((der==null?0: der.length)<6) {
			return false;
		}
		
		int c=0;
		if(der[c++]!=(byte)0x30) {
			return false;
		}
		
		// A short-form length is taken as is. A long form (bit 0x80) gives the count of length
		// bytes, up to 4, read big-endian: 0x81 0x86 means length 134.
		int l = der[c++] & 0xff;
		if ((l & 0x80) > 0){
			l &= ~0x80;
            if(l>4){
            	return false;
            }            
            
            int v = 0;
			for(int m=0;m<l;m++){
				if(c>=der.length) {
					return false;
				}
				v = (v << 8) | (der[c++] & 0xff);  				
			}
			l = v;
		}
		
		if(c+l>der.length || c+2>der.length) { 
			return false;
		}
		if(der[c++]!=(byte)0x02) {
			return false;
		}
		
		// INTEGER lengths are read as a single byte, so only short-form integer lengths are
		// handled correctly.
		l= der[c++] & 0xff;
		// ensure we have enough length for the R part.
		if (c + l > der.length){
			return false;
		}
		dst.firstBytes = new byte[l];
		System.arraycopy(der, c, dst.firstBytes, 0, l);
		c += l;
		
		if(c+2>der.length) { 
			return false;
		}
		if(der[c++]!=(byte)0x02) {
			return false;
		}
		l= der[c++] & 0xff;
		// ensure we have enough length for the S part.
		if (c + l > der.length){
			return false;
		}
		
		dst.secondBytes = new byte[l];
		System.arraycopy(der, c, dst.secondBytes, 0, l);		
			
		return true;
	}	

	/**
	 * On the native path the bytes must be valid UTF-8; they are decoded by toStringTrimNull and
	 * go to the JCE variant. Otherwise the raw bytes go to the in-code loop.
	 */
	public static byte[] pbkdf2Checked(int iterations, String algorithm, byte[] password, byte[] salt, int keyLength) throws CodecException{

        if (EngineFactory.isNative()) {
        	if(Codec.isValidUtf8(password)) {
        		return pbkdf2(iterations, algorithm, Codec.toStringTrimNull(password).toCharArray(), salt, keyLength);
        	}
        	throw new CodecException(Strings.joinInts3(739,39,87));
        } else {
            return pbkdf2(iterations, algorithm, password, salt, keyLength);
        }		
	}
	
	public static byte[] digest(String algorithm, byte[] data){
		return getHash(algorithm).hash(data, 0, data.length);        	
	}		
	
	/**
	 * The input must match the static pattern; group 1 of the match names what openWriter opens on
	 * the current factory. A miss throws with the input in the message.
	 */
	public static CipherEngine2 parseKey(final String keyAsBigDecimal) throws CodecException {		
		PatternMatcher pm = new PatternMatcher(keyAsBigDecimal, engine.pattern.matcher(keyAsBigDecimal));
         
		if(!pm.found){
			throw new CodecException(StringBuilderUtil.appendCode(375,19,87, StringBuilderUtil.appendCodeAndString(354,21,101, new StringBuilder(), keyAsBigDecimal)));
		}
		
		return EngineFactory.current.openWriter(pm.group(1));			
	}
	
	public static StreamWriter getMac(String algorithm) {
		return EngineFactory.current.createEncoder(algorithm);
	}	
	

	public static int getDigestSize(StreamWriter gd) {
		return gd.outputBits;		
	}	

	/**
	 * Same as parseKey but opens through EngineFactory.forCode(size).
	 */
	public static CipherEngine2 parseKeyWithSize(final String keyAsBigDecimal, final int size) throws CodecException {		
		PatternMatcher pm = new PatternMatcher(keyAsBigDecimal, engine.pattern.matcher(keyAsBigDecimal));
         
		if(!pm.found){
			throw new CodecException(StringBuilderUtil.appendCode(415,19,45, StringBuilderUtil.appendCodeAndString(394,21,16, new StringBuilder(), keyAsBigDecimal)));
		}
		
		return EngineFactory.forCode(size).openWriter(pm.group(1));			
	}		
	
	public static BlockCipher getBlockCipher(String name){
		return EngineFactory.current.createDecoder(name);
	}

	
	public static byte[] getEncodedKey(CipherEngine2 keyEngine){
		return keyEngine.key;        	
	}

	public static byte[] getDigestBytes(StreamWriter gd) {
		return gd.output;
	}	

	public static void setPadding(CipherEngine2 key, int value) {
		key.padding = value;
	}

	public static void setKeyExtra(CipherEngine2 key, byte[] keyParams) {
		
		final CipherEngine2 cipherControl = key instanceof BaseCipher2?(BaseCipher2) key : key;
		cipherControl.setKey(keyParams);
		
	}

	/**
	 * On the native path the engine signs dataToSign itself. Otherwise the message is hashed first
	 * and the digest goes through signWithOptions.
	 */
	public static byte[] sign(Object keyParams, byte[] dataToSign, String algorithm){
		
		try {
			byte[] b;
			if(EngineFactory.isNative()) {
				String engineName = Strings.joinInts3(467,3,104);
				if(keyParams instanceof ByteArrayHolder) {
					engineName = Strings.joinInts3(470,3,97);
				}else if(keyParams instanceof KeyPayload) {
					engineName = Strings.joinInts3(473,5,8);
				}				
				AsymmetricCrypto signEngine = (AsymmetricCrypto) getAlgorithmKey(engineName);
				signEngine.importKeyChecked(keyParams);
				try{
					signEngine.initSignature(algorithm, true, false, -1);
					signEngine.updateSignature(dataToSign, 0, dataToSign.length);
					b = signEngine.sign();
				}catch(CodecException e){
					throw new CodecException(e.getMessage());
				}
				
			}else {
				
				if(keyParams instanceof KeyPayload) {
					KeyPayload ecKey= (KeyPayload) keyParams;
					// An EdDsa key with no algorithm signs raw data when the signer's key is
					// EdDsa, and otherwise derives from the Sha1Digest hash of the data.
					if(ecKey.isEdDsaType()&&Codec.isNullOrEmpty(algorithm)) {
						EdDsaSigner verifyEngine = (EdDsaSigner) getAlgorithmKey(Strings.joinInts3(478,5,46));
						verifyEngine.disposed = false;
						verifyEngine.setKey(ecKey);
						
						if(verifyEngine.keyData.isEdDsaType()) {
							return verifyEngine.sign(dataToSign);							
						}						
						
						return verifyEngine.deriveSecret(new Sha1Digest().hash(dataToSign));
					}
				}			
				
				b = signWithOptions(keyParams, getHash(algorithm).hash(dataToSign), algorithm, false);
			}
			
			return b;
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }
	}		
	
	/**
	 * Signs a ready digest, with DER output off and the digest prefix included.
	 */
	public static byte[] signWithOptions(Object keyParams, byte[] dataToSign, String algorithm, boolean mgf1){		
		return signInternal(keyParams, dataToSign, algorithm, mgf1, algorithm, -1, false, true);
	}	
	
	/**
	 * On the native path a JCE Signature is created once per engine and reused. Non-natively, RSA
	 * pads the digest, DSA computes r and s here, and KeyPayload keys go to
	 * EdDsaSigner.deriveSecret.
	 */
	public static byte[] signInternal(Object keyParams, byte[] dataToSign, String algorithm, boolean mgf1, String mgf1The_Hash, int sLen, boolean convertToDER, boolean useBothOfSecret) {
		try {
			byte[] b;
			if(EngineFactory.isNative()) {
				String engineName = Strings.joinInts3(483,3,14);
				if(keyParams instanceof ByteArrayHolder) {
					engineName = Strings.joinInts3(486,3,14);
				}else if(keyParams instanceof KeyPayload) {
					engineName = Strings.joinInts3(489,5,30);
				}				
				final AsymmetricCrypto signEngine = (AsymmetricCrypto) getAlgorithmKey(engineName);
				signEngine.importKeyChecked(keyParams);	
				
				try{
					// The Signature is created lazily from a fixed prefix plus the engine's
					// algorithm and a fixed provider, and kept on the engine for later calls.
					if(signEngine.signature==null) {
						signEngine.signature = Signature.getInstance(StringTable2.joinInts4(500,8,35)+signEngine.algorithm, StringTable2.joinInts4(508,6,127));
					}
					signEngine.signature.initSign(signEngine.privateKey);
		        	// For one algorithm the digest prefix is written before the data and mgf1 is
		        	// refused.
		        	if(signEngine.algorithm.equals(StringTable2.joinInts4(514,3,113))) {
		        		if(mgf1) {
		        			throw new CodecException(StringTable2.joinInts4(517,41,111));
		        		}
						signEngine.signature.update(signEngine.getDigestPrefix(algorithm));
		        	}
					signEngine.signature.update(dataToSign);
					b = signEngine.signature.sign();						
		        	
		        	// For another algorithm with format 0, the raw signature is rewritten by
		        	// EdDsaSigner.prepareKey for the engine's curve.
		        	if(signEngine.algorithm.equals(StringTable2.joinInts4(558,5,30))) {				        		
		        		if(signEngine.format==0) {
		        			b = EdDsaSigner.prepareKey(b, signEngine.curveId);
		        		}
		        	}				
				}catch(Exception e){
					throw new CodecException(e.getMessage());
				}		
				
			}else {
				if(keyParams instanceof EcPrivateKeyData) {
					final RsaEngine signEngine = (RsaEngine) getAlgorithmKey(Strings.joinInts3(494,3,53));
					signEngine.loadKeyParameters((EcPrivateKeyData)keyParams);
					
					// With useBothOfSecret the PKCS#1 type 1 pad includes the DigestInfo for
					// algorithm; without it an empty prefix is used. mgf1 selects PSS encoding
					// instead.
					if(useBothOfSecret) {
						return mgf1?signEngine.pssEncode(dataToSign, algorithm, mgf1The_Hash, sLen) : signEngine.pkcs1Type1Pad(dataToSign, RsaEngine.digestInfoFor(algorithm));					
					}
					byte[] empty = RsaEngine.emptyBytes;
					return mgf1?signEngine.pssEncode(dataToSign, empty, mgf1The_Hash, sLen) : signEngine.pkcs1Type1Pad(dataToSign, empty);					
				}else if(keyParams instanceof ByteArrayHolder){				
					
					// convertToDER selects DER output by setting paramSize to 1; otherwise the
					// engine's existing paramSize decides the format.
					final DsaSignatureEngine signEngine = (DsaSignatureEngine) getAlgorithmKey(Strings.joinInts3(497,3,77));
					signEngine.setKeyParams((ByteArrayHolder) keyParams);
					if(convertToDER) {
						signEngine.paramSize = 1;	
					}
					
					if(dataToSign==null) {
						throw new ParameterException(Strings.composeTextC(125,7,113));
					}
					// Only the listed algorithm names are accepted; null or any other name throws.
					if(algorithm!=null&&(algorithm.equals(Strings.composeTextC(132,4,118))||algorithm.equals(Strings.composeTextC(136,13,9))||
											algorithm.equals(Strings.composeTextC(149,6,24))||algorithm.equals(Strings.composeTextC(155,22,23))||
											algorithm.equals(Strings.composeTextC(177,6,19))||algorithm.equals(Strings.composeTextC(183,22,36))||
											algorithm.equals(Strings.composeTextC(205,6,13))||algorithm.equals(Strings.composeTextC(211,22,108))||
											algorithm.equals(Strings.composeTextC(233,6,60))||algorithm.equals(Strings.composeTextC(239,22,93))||
											algorithm.equals(Strings.composeTextC(261,9,10)))) {				
					}else{
						throw new CodecException(Strings.composeTextC(270,74,70));
					}
					
					if(signEngine.generatorG==null) {
						throw new CodecException(Strings.composeTextC(7,23,54));
					}
					if(signEngine.extraValue==null) {
						throw new CodecException(Strings.composeTextC(30,34,100));
					}
					
					byte[] rnd;
					
					// valueLen is q's length in whole bytes, 20 for a 160-bit q, and is the fixed
					// width of r and s.
					int valueLen = signEngine.orderQ.bitLength()/8;
					BigInteger k;
					
					// Retries with a new nonce until both values have the expected length.
					while(true) {
						// The nonce k is drawn from randomBytes and redrawn until 0 < k < q.
						do{
							rnd= randomBytes(valueLen);
							k = new BigInteger(1, rnd);
						}while(k.equals(BigInteger.ZERO)||k.compareTo(signEngine.orderQ) >= 0);
						
						// Only the leftmost q-bit-length bits of the digest are used: a 32-byte
						// digest with a 160-bit q is shifted right by 96 bits.
						BigInteger c = new BigInteger(1, dataToSign).shiftRight(Math.max(0, dataToSign.length * 8 - signEngine.orderQ.bitLength()));
						// r = (g^k mod p) mod q and s = k⁻¹(c + x·r) mod q.
						BigInteger r = signEngine.generatorG.modPow(k, signEngine.modulusP).mod(signEngine.orderQ);
						BigInteger s = k.modInverse(signEngine.orderQ).multiply(c.add((signEngine.extraValue.multiply(r)))).mod(signEngine.orderQ);
						byte[] bRBytes = toUnsignedBytes(r);
						byte[] bSBytes = toUnsignedBytes(s);
						
						// r or s shorter than valueLen, including 0, which toUnsignedBytes turns
						// into an empty array, makes the loop retry with a new nonce, so the
						// output has a fixed width.
						if(bRBytes.length==valueLen && bSBytes.length==valueLen) {
							byte[] bSigned;
							if(signEngine.paramSize==0) {
								// The 1363 format is simply the content of 2 integers within a byte array.
								bSigned = new byte[bRBytes.length+bSBytes.length];
								System.arraycopy(bRBytes, 0, bSigned, 0, bRBytes.length);
								System.arraycopy(bSBytes, 0, bSigned, bRBytes.length, bSBytes.length);
							}else{
								// paramSize 1 yields DER through encodeDerSignature; any value
								// other than 0 or 1 throws.
								if(signEngine.paramSize==1) {
									bSigned = encodeDerSignature(bRBytes, bSBytes);
								}else{
									throw new CodecException(Strings.composeTextC(64,24,100));
								}							
							}
							return bSigned;
						}
					}
					
				}else{				
					if(keyParams instanceof KeyPayload) {
						KeyPayload ecKey= (KeyPayload) keyParams;
						// The engine name depends on whether the key is EdDsa; convertToDER sets
						// variant 1 before deriveSecret.
						EdDsaSigner signEngine = (EdDsaSigner) getAlgorithmKey(ecKey.isEdDsaType() ? Strings.joinInts3(500,5,50) : Strings.joinInts3(505,5,112));
						signEngine.setKey(ecKey);
						if(convertToDER) {
							signEngine.variant = 1;
						}
						return signEngine.deriveSecret(dataToSign);
					}
					
					// Unsupported holder types throw with the holder's toString in the message.
					throw new CodecException(StringBuilderUtil.appendCode(522,29,62, new StringBuilder().append(Strings.joinInts3(510,12,25)).append(keyParams.toString())));
				}
			}
			
			return b;
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }
	}

	/**
	 * Handles only EcPrivateKeyData. The branch follows the store's actual engine class:
	 * AsymmetricCrypto calls unwrapKey and RsaEngine calls decrypt, both with null extra
	 * arguments. Other holders throw, and a ByteArrayHolder changes only the engine name in the
	 * message.
	 */
	public static byte[] encrypt(Object kh, byte[] dataToEncrypted, boolean isByBlock){
		try{
			byte[] retData;
			String engineName = Strings.joinInts3(664,7,48);
				
			if(kh instanceof EcPrivateKeyData) {
				
				ArrayHolder key = getAlgorithmKey(Strings.joinInts3(671,3,66));
				if(key instanceof AsymmetricCrypto) {
					final AsymmetricCrypto encryptEngine = (AsymmetricCrypto) key;
					encryptEngine.importKeyChecked(kh);
					retData = encryptEngine.unwrapKey(dataToEncrypted, isByBlock, null, null, null);
				}else {
					final RsaEngine encryptEngine = (RsaEngine) key;
					encryptEngine.loadKeyParameters((EcPrivateKeyData) kh);
					retData = encryptEngine.decrypt(dataToEncrypted, isByBlock, null, null, null);
				}
			
				return retData;
				
			}else if(kh instanceof ByteArrayHolder) {					
				engineName = Strings.joinInts3(674,3,76);				
			}
				
			throw new CodecException(StringBuilderUtil.appendCode(688,51,78, StringBuilderUtil.appendCodeAndString(677,11,112, new StringBuilder(), engineName)));
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }
	}	
	
	/**
	 * Handles only EcPrivateKeyData, branching on isNative() rather than on the engine class:
	 * native calls wrapKey, in-code calls RsaEngine.encrypt. Other holders throw as in encrypt.
	 */
	public static byte[] decrypt(Object kh, byte[] dataToDecrypted, boolean isByBlock){
		
		try {

			byte[] retData;

			String engineName = Strings.joinInts3(589,7,40);
				
			if(kh instanceof EcPrivateKeyData) {
				ArrayHolder key = getAlgorithmKey(Strings.joinInts3(596,3,86));
				if(EngineFactory.isNative()) {
					final AsymmetricCrypto encryptEngine = (AsymmetricCrypto) key;
					encryptEngine.importKeyChecked(kh);
					retData = encryptEngine.wrapKey(dataToDecrypted, isByBlock, null, null, null);
				}else {					
					RsaEngine encryptEngine = (RsaEngine) key;						
					encryptEngine.loadKeyParameters((EcPrivateKeyData) kh);
					retData = encryptEngine.encrypt(dataToDecrypted, isByBlock, null, null, null);
				}
			
				return retData;
				
			}else if(kh instanceof ByteArrayHolder) {					
				engineName = Strings.joinInts3(599,3,10);				
			}
	
			throw new CodecException(StringBuilderUtil.appendCode(613,51,80, StringBuilderUtil.appendCodeAndString(602,11,98, new StringBuilder(), engineName)));
			
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }
	}
	
	
	/**
	 * Yields the minimal unsigned big-endian magnitude: 255 gives {0xFF} rather than {0x00,0xFF}.
	 * Zero's single 0x00 byte is stripped, giving an empty array.
	 */
	public static byte[] toUnsignedBytes(BigInteger bigInt) {
		return stripLeadingZero(bigInt.toByteArray());
    }
	
	/**
	 * key1 must be non-null and both keys must share typeId; a null key2 fails at the typeId read.
	 * Native code uses AsymmetricCrypto.deriveSecret, other code EdDsaSigner.computeSharedSecret.
	 */
	public static byte[] deriveSharedSecret(KeyPayload key1, KeyPayload key2)
    {
		try{
			if(key1==null) {
				throw new CodecException(Strings.joinInts3(918,42,60));
			}
			if(key1.typeId!=key2.typeId){
				throw new CodecException(Strings.joinInts3(960,41,102));
			}
			

			if(EngineFactory.isNative()) {
				return AsymmetricCrypto.deriveSecret(key1, key2, null, false, false, null);
					
			}else {
				// Legacy key types supply their private scalar, and others their raw private key.
				return EdDsaSigner.computeSharedSecret(key1.isLegacyType()?key1.privateScalar:key1.rawPrivate, key2, false);
			}
		}catch(Throwable ex){
            throw sneakyThrow(ex);
        }
    }	
	
	/**
	 * Gives r or s DER INTEGER form: a multi-byte value with its top bit set gets a 0x00 prefix,
	 * and a redundant leading zero before a byte below 0x80 is removed when more than two bytes
	 * remain. A single byte is returned unchanged.
	 */
	public static byte[] trimSignedInteger(byte[] a) {		
		
		if(a.length>1&&(a[0]&0xff)>=128) {
			byte[] b = new byte[a.length+1];
			System.arraycopy(a, 0, b, 1, a.length);
			a = b;
		}else if(a.length>2&&a[0]==0&&(a[1]&0xff)<128) {
			byte[] b = new byte[a.length-1];			
			System.arraycopy(a, 1, b, 0, b.length);
			a = b;
		}
		
		return a;
	}	
	
	/**
	 * Builds SEQUENCE { INTEGER r, INTEGER s }. For 20-byte r and s the result is 46 bytes: 30 2C
	 * 02 14 r 02 14 s.
	 */
	public static byte[] encodeDerSignature(byte[] r, byte[] s) {
		int pos = 0;
		r = trimSignedInteger(r);
		s = trimSignedInteger(s);
		
		// The 4 extra bytes are the tag and length byte of each INTEGER.
		int totalLen = r.length + s.length + 4;
		byte[] esig;
		
		// A body length with bit 0x80 set uses the long form 0x81 plus one length byte: 65+65+4 =
		// 134 gives 30 81 86 and a 137-byte array.
		if((totalLen&0x80)>0){
			esig = new byte[totalLen+3];
			esig[pos++] = 0x30;
			esig[pos++] = (byte)(0x80|0x01);
		}else{
			esig = new byte[totalLen+2];
			esig[pos++] = 0x30;
		}
		
		esig[pos++] = (byte)(totalLen&0xff);
		esig[pos++] = (byte)0x02;
		esig[pos++] = (byte)(r.length&0xff);
		System.arraycopy(r, 0, esig, pos, r.length);
		pos += r.length;
		esig[pos++] = (byte)0x02;
		esig[pos++] = (byte)(s.length&0xff);
		System.arraycopy(s, 0, esig, pos, s.length);
		
		return esig;
	}	
	
	/**
	 * A null algorithm falls back to a constant name. Flags.useAlternateMode also pins a named
	 * provider. Any failure becomes a CodedException with only the message.
	 */
	public static SecureRandom getSecureRandom(String algorithm) {
		try{
	        if(Flags.useAlternateMode){

				return SecureRandom.getInstance(algorithm==null?Strings.joinInts3(446,7,126):algorithm, Strings.joinInts3(453,6,123));
	        }else {
	        	return SecureRandom.getInstance(algorithm==null?Strings.joinInts3(459,8,1):algorithm);
	        }			
		}catch (Exception e) {
    		throw new CodedException(e.getMessage());
		}
	}	

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass the compiler. The RuntimeException
		// return type lets callers write throw sneakyThrow(ex), so their branch ends without a
		// return value.
		throw (T) thrown;
	}
}
