package app.text;

import nts.*;

/**
 * Key derivation function. Derives key and IV bytes from a password, either
 * with a PBKDF-style function or by repeated hashing.
 */
public class KeyDerivationFunction {
    public static byte[] EMPTY = new byte[0];

    // Algorithm used
	public String algorithm = "";
    public String plaintextContent = "";
    
    // Salt mixed into each hash round
    public byte[] iv = new byte[0];
    
    public KeyDerivationFunction() {
    	algorithm = ChallengeHelper.xorDecode("",0,3,100);
    }

    /**
     * Derives bytes from the password and fills the key buffer first, then
     * the IV buffer.
     * 
     * @param iterations number of hash rounds
     * @param keyB key output buffer
     * @param ivB IV output buffer
     * @param mgf2 whether the previous digest is hashed after the password instead of before it
     * @throws CryptoException
     */
    public void transform(int iterations, byte[] keyB, byte[] ivB, boolean mgf2) throws CryptoException {
        int keyLength = 0;
        if (keyB != null) {
            keyLength=keyLength+ keyB.length;
        }
        if (ivB != null) {
            keyLength=keyLength+ ivB.length;
        }
        byte[] buf;
        if(algorithm.toLowerCase().indexOf(LiteralTable.formatTriple2(3, 4, 84)) >= 0) {
            buf = Bytes.pbkdf2Checked(iterations, algorithm, Codec.getRawBytes(plaintextContent), iv, keyLength);
        } else {
            StreamWriter digest = Bytes.getHash(algorithm);
            
            byte[] key=EMPTY;
            // use the raw bytes of the password
            if(plaintextContent!=null && plaintextContent.length()>0)
            	key=Codec.getRawBytes(plaintextContent);
            byte[] salt = iv==null ? EMPTY : iv;
            buf = new byte[keyLength];
            byte[] digestBytes = EMPTY;
            int t = 0;
            while(t<keyLength) {
                digest.reset();
                if(!mgf2) {
                    int plen = digestBytes.length;
                    digest.update(digestBytes, 0, plen);
                    System.arraycopy(digestBytes, 0, digestBytes, 0, plen);
                }
                int length=key.length;
                digest.update(key, 0, length);
                System.arraycopy(key, 0, key, 0, length);
                if(mgf2) {
                    int plen = digestBytes.length;
                    digest.update(digestBytes, 0, plen);
                    System.arraycopy(digestBytes, 0, digestBytes, 0, plen);
                }
                digest.doFinal(salt,0,salt.length);
                digestBytes = digest.output;
                for(int y = 1; y<iterations; y++) {
                    digest.reset();
                    digestBytes = digest.digestOf(digestBytes);
                }
                int m = 0;
                while(t<keyLength && m<digestBytes.length) {
                    buf[t++]=digestBytes[m++];
                }
            }
        }
        int offset;
        if (keyB != null) {
            System.arraycopy(buf, 0, keyB, 0, keyB.length);
            offset = keyB.length;
        } else {
            offset = 0;
        }
        if (ivB != null) {
            System.arraycopy(buf, offset, ivB, 0, ivB.length);
        }
    }
}
