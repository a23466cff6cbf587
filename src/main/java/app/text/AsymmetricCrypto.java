/*
 * Wraps JCA key factories, key pair generators, signatures, ciphers and key agreements behind one
 * object that holds an upper-cased algorithm name, a key pair, and a cached Cipher and Signature.
 * Keys come in through generateKey or importKey, which fill privateKey and publicKey. They go out
 * through exportKey as a KeyPayload, EcPrivateKeyData or ByteArrayHolder record, chosen by the
 * public key's type. Signing needs initSignature, then updateSignature calls, then sign or
 * verifySignature; verifyDigest sets up its own Signature. wrapKey and unwrapKey share the cipher
 * field, the derive methods combine the held pair with a peer's KeyPayload into a shared secret,
 * and provider failures are rethrown as CodecException carrying only the original message.
 */
package app.text;

import nts.*;

import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uses the inherited entries and count fields to hold the allowed key size range and the size that
 * generateKey passes to the RSA-style and count-based generators.
 */
public class AsymmetricCrypto extends ArrayHolder {
    /**
     * Upper-cased in the constructor, so every equals check against it in this class ignores the
     * caller's casing.
     */
    public String algorithm;
    /**
     * Set by generateKey or importKey; importKey replaces only the halves it actually builds, so
     * importing a public-only record keeps any private key already held.
     */
    public PrivateKey privateKey;
    public PublicKey publicKey;
    /**
     * Shared by wrapKey and unwrapKey; it is kept while its getAlgorithm matches the requested
     * transformation and is re-initialised on every call, so the previous mode never carries over.
     */
    public Cipher cipher;
    /**
     * Set by initSignature or verifyDigest; updateSignature, sign and verifySignature use whatever
     * instance and mode the last of these left, and throw NullPointerException if neither has run.
     */
    public Signature signature;
    /**
     * getDigestPrefix picks one of these tables by hash name, and verifyDigest feeds the chosen
     * table into the signature before the digest bytes.
     */
    public static final byte[] sha1Prefix = {0x30,0x21,0x30,0x09,0x06,0x05,0x2b,0x0e,0x03,0x02,0x1a,0x05,0x00,0x04,0x14};
    public static final byte[] sha256Prefix = {0x30,0x31,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x01,0x05,0x00,0x04,0x20};
    public static final byte[] sha384Prefix = {0x30,0x41,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x02,0x05,0x00,0x04,0x30};
    public static final byte[] sha512Prefix = {0x30,0x51,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x03,0x05,0x00,0x04,0x40};
    public static final byte[] sha224Prefix = {0x30,0x2d,0x30,0x0d,0x06,0x09,0x60,(byte)0x86,0x48,0x01,0x65,0x03,0x04,0x02,0x04,0x05,0x00,0x04,0x1c};
    /**
     * Selects the curve name in generateKey, the coordinate length and type id in exportKey, and
     * the raw conversion in sign; importKey overwrites it from an imported KeyPayload.
     */
    public int curveId;
    public int format = 1; // 1:DER; 0:Raw
    
    /**
     * For the two algorithm names recognised here, stores one KeySizeRange in entries and sets
     * count to 2048. Any other name returns early, so entries and count keep whatever the
     * superclass gave them.
     */
    public AsymmetricCrypto(String alg) {       
        algorithm = alg.toUpperCase();
        // default key size = 2048; 
        if ( algorithm.equals(StringTable2.joinInts4(74, 3, 12)) )  {
            entries = new KeySizeRange[]{ new KeySizeRange(384,4096,8) }; 
        } 
        else if ( algorithm.equals(StringTable2.joinInts4(77, 3, 44)) )  {
            entries = new KeySizeRange[]{ new KeySizeRange(512,4096,64) }; 
        }
        else return;
        count = 2048; 
    }
    
    /**
     * Reads the bytes as an unsigned big-endian magnitude (signum 1), so {0xFF} gives 255 rather
     * than -1. Null or zero-length input gives null rather than zero, so callers must check for
     * absence before doing arithmetic.
     */
    public static BigInteger toBigInteger( byte[] value ) {
        return isEmpty(value)? null: new BigInteger(1,value);
    } 
    
    public static boolean isEmpty(byte[] a) {
        return a==null || a.length==0;
    }

    /**
     * Runs a single-phase key agreement between private_key's scalar and public_key's point, both
     * placed on the curve named by private_key.typeId; public_key's own type id is not consulted.
     * With verbatim set, digest_name is spliced into the agreement name and pub_info reaches the
     * provider through a parameter spec built by reflection. Otherwise direct picks between two
     * fixed agreement names, and digest_name and pub_info are ignored. Any failure, including
     * reflection errors, becomes a CodecException with the cause's message.
     */
    public static byte[] deriveSecret(KeyPayload private_key, KeyPayload public_key, 
        String digest_name, boolean direct, boolean verbatim, byte[] pub_info) 
        throws CodecException {
        try {      
            String curve_name = KeyPayload.typeNameFromId(private_key.typeId);
            ECParameterSpec spec = EcCurveUtil.specFromCurveId(private_key.typeId); 
            // Legacy key types keep their private scalar in privateScalar; other types keep it in
            // rawPublic.
            EcPrivateKeyImpl key = new EcPrivateKeyImpl( 
                toBigInteger(private_key.isLegacyType()? private_key.privateScalar: private_key.rawPublic),
                toBigInteger(private_key.publicX), 
                toBigInteger(private_key.publicY), spec, curve_name);
            EcPublicKey k = new EcPublicKey(
                toBigInteger(public_key.publicX), 
                toBigInteger(public_key.publicY), spec,  curve_name);           
            KeyAgreement ka;
            if ( verbatim ) {
                ka = KeyAgreement.getInstance(
                    StringTable2.joinInts4(1072, 9, 98) + digest_name + StringTable2.joinInts4(1081, 4, 7), StringTable2.joinInts4(1085, 6, 126));
                // The parameter class is loaded by name and built through its byte[] constructor,
                // so it need not be on the compile-time classpath; a missing class or constructor
                // surfaces as the wrapped CodecException.
                Class<?> klass = Class.forName(StringTable2.joinInts4(1118, 51, 35)); 
                Constructor<?>cons=klass.getConstructor(new Class<?>[] {byte[].class});   
                // The instance is cast to AlgorithmParameterSpec, so the loaded class must
                // implement it; otherwise a ClassCastException is thrown, and it is wrapped as
                // well.
                ka.init(key,(AlgorithmParameterSpec)cons.newInstance(pub_info));
            }
            else {
                ka = KeyAgreement.getInstance(
                    direct? StringTable2.joinInts4(1091, 5, 22): StringTable2.joinInts4(1096, 4, 10), StringTable2.joinInts4(1100, 6, 89));
                ka.init(key);                
            }
            // lastPhase is true because only two parties take part; generateSecret is valid only
            // after this call.
            ka.doPhase(k, true);    
            return ka.generateSecret();
        } 
        catch (Exception e) { throw new CodecException(e.getMessage()); }   
    }
        
    /**
     * Upper-cases s, throwing NullPointerException on null, and maps five exact spellings to
     * replacement names. Anything else is returned upper-cased, so the OAEP and MGF1 specs in
     * wrapKey and unwrapKey always receive an upper-case name.
     */
    public static String normalizeAlgorithm( String s ) {
        String t = s.toUpperCase();
        if ( t.equals(StringTable2.joinInts4(739, 4, 77)) ) return StringTable2.joinInts4(743, 5, 95);
        if ( t.equals(StringTable2.joinInts4(748, 6, 123)) ) return StringTable2.joinInts4(754, 7, 48);
        if ( t.equals(StringTable2.joinInts4(761, 6, 108)) ) return StringTable2.joinInts4(767, 7, 87);  
        if ( t.equals(StringTable2.joinInts4(774, 6, 44)) ) return StringTable2.joinInts4(780, 7, 45);
        if ( t.equals(StringTable2.joinInts4(787, 6, 60)) ) return StringTable2.joinInts4(793, 7, 64);
        return t;
    }
       
    /**
     * The public key's class picks the record: EC gives KeyPayload, RSA gives EcPrivateKeyData,
     * DSA gives ByteArrayHolder, and anything else gives null. That includes a private key passed
     * with a null public key. The private part is added only when private_key is non-null, which
     * is how generateKey exports the public half alone.
     */
    public final Object exportKey(PrivateKey private_key, PublicKey public_key) {
        if ( private_key==null && public_key==null ) return null;
        if ( public_key instanceof ECPublicKey ) { 
            KeyPayload k = new KeyPayload();     
            if ( private_key != null ) {
                BigInteger n = ((ECPrivateKey) private_key).getS();
                // BigInteger.toByteArray gives the minimal two's-complement form, so a 32-byte
                // scalar whose first byte is 0x9A comes out as 33 bytes starting with 0x00, and
                // one with leading zero bytes comes out shorter. Every EC component therefore
                // passes through trimToLength with the curve's byte length.
                k.privateScalar = KeyPayload.trimToLength(
                    n.toByteArray(), KeyPayload.byteLength(curveId));
            }
            ECPublicKey pub = (ECPublicKey)public_key;
            k.publicX = KeyPayload.trimToLength(
                pub.getW().getAffineX().toByteArray(), KeyPayload.byteLength(curveId));
            k.publicY = KeyPayload.trimToLength(
                pub.getW().getAffineY().toByteArray(), KeyPayload.byteLength(curveId));
            // The type id comes from this object's curveId, not from the key, so curveId must
            // already describe the key's curve, either set by importKey or chosen before
            // generateKey.
            k.typeId = curveId;
            return k;
        }
        else if ( public_key instanceof RSAPublicKey ) {
            EcPrivateKeyData k = new EcPrivateKeyData();     
            if ( private_key != null ) {
                // RSA values keep toByteArray's possible leading zero sign byte; toBigInteger
                // reads them as unsigned, so they import back to the same numbers. Primes and CRT
                // values are not written here.
                k.privateExponent = ((RSAPrivateKey)private_key).
                    getPrivateExponent().toByteArray();
            }
            RSAPublicKey pub = (RSAPublicKey) public_key;
            k.publicExponent = pub.getPublicExponent().toByteArray();
            k.modulus = pub.getModulus().toByteArray();
            return k; 
        } 
        else if ( public_key instanceof DSAPublicKey ) {
            // DSA values go to fixed slots: p, q, g and y, then x only when a private key is
            // given; importKey reads the same slots in the same order.
            ByteArrayHolder k = new ByteArrayHolder();
            DSAPublicKey pub = (DSAPublicKey)public_key;
            DSAParams params = pub.getParams();
            k.primaryBytes = params.getP().toByteArray();
            k.secondaryBytes  = params.getQ().toByteArray();
            k.thirdBytes = params.getG().toByteArray();
            k.fourthBytes = pub.getY().toByteArray();      
            if ( private_key != null ) {
                k.fifthBytes = ((DSAPrivateKey)private_key).getX().toByteArray();     
            }
            return k; 
        }   
        return null;
    }
        
    /**
     * Generates a pair only when no public key is held; otherwise it re-exports the current pair,
     * so repeated calls return the same key. is_secret decides whether the private half is
     * exported. Either of two names generates on the curve picked by curveId, a third uses count
     * as modulus size with public exponent F4 (65537), and a fourth initialises with count alone.
     * Provider exceptions are rethrown undeclared through sneakyThrow as CodecException.
     */
    public Object generateKey(boolean is_secret) {     
        if ( publicKey == null ) {
            KeyPairGenerator keygen = null;
            AlgorithmParameterSpec spec = null;
            if ( algorithm.equals(StringTable2.joinInts4(199, 4, 114)) || algorithm.equals(StringTable2.joinInts4(203, 5, 78)) ) {
                
                String name = "";
                // Only ids 0, 1, 2, 7, 8, 9 and 10 have a curve name here.
                switch(curveId) {  // curve name by curve id
                case 0:  name = StringTable2.joinInts4(676, 9, 27); break;
                case 1:  name = StringTable2.joinInts4(685, 9, 20); break;
                case 2:  name = StringTable2.joinInts4(694, 9, 15); break;
                case 7:  name = StringTable2.joinInts4(730, 9, 34); break;
                case 8:  name = StringTable2.joinInts4(721, 9, 17); break;
                case 9:  name = StringTable2.joinInts4(712, 9, 116); break;
                case 10: name = StringTable2.joinInts4(703, 9, 74); break;
                }
                spec = new ECGenParameterSpec(name);
                try {
                    keygen = KeyPairGenerator.getInstance(algorithm, StringTable2.joinInts4(208, 6, 31));
                    keygen.initialize(spec, 
                        SecureRandom.getInstance(StringTable2.joinInts4(214, 7, 85), StringTable2.joinInts4(221, 6, 79)));
                }
                catch (Exception e) { throw sneakyThrow(new CodecException(e.getMessage())); }
            }
            else if ( algorithm.equals(StringTable2.joinInts4(227, 3, 18)) )  {
                spec = new RSAKeyGenParameterSpec(count, RSAKeyGenParameterSpec.F4);
                try {
                    keygen = KeyPairGenerator.getInstance(algorithm, StringTable2.joinInts4(230, 6, 36));
                    keygen.initialize(spec, 
                        SecureRandom.getInstance(StringTable2.joinInts4(236, 7, 53), StringTable2.joinInts4(243, 6, 70)));
                }
                catch (Exception e) { throw sneakyThrow(new CodecException(e.getMessage())); }
            }
            else if ( algorithm.equals(StringTable2.joinInts4(249, 3, 106)) ) {
                try {
                    keygen = KeyPairGenerator.getInstance(algorithm, StringTable2.joinInts4(252, 6, 115));
                    keygen.initialize(count, 
                        SecureRandom.getInstance(StringTable2.joinInts4(258, 7, 58), StringTable2.joinInts4(265, 6, 30)));
                }
                catch (Exception e) { throw sneakyThrow(new CodecException(e.getMessage())); }
            }
            // Both halves are replaced from the same KeyPair, so the held keys always belong
            // together.
            KeyPair key = keygen.generateKeyPair();       
            privateKey = key.getPrivate();
            publicKey = key.getPublic();
        }
        return exportKey( is_secret? privateKey: null, publicKey);
    }
    
    /**
     * The record's class selects the key family, and each branch builds public and private
     * KeySpecs only for the parts present; null input does nothing. Only specs actually built
     * become keys at the end, so a missing half leaves the held key untouched. If generatePrivate
     * fails, publicKey may already have been replaced.
     */
    public final void importKey(Object keyData) 
        throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, CodecException {
        if ( keyData == null ) return;
        KeySpec pri = null;
        KeySpec pub = null;
        KeyFactory factory = null;
        if ( keyData instanceof EcPrivateKeyData ) {
            EcPrivateKeyData k = (EcPrivateKeyData)keyData;
            factory = KeyFactory.getInstance(StringTable2.joinInts4(271, 3, 36), StringTable2.joinInts4(274, 6, 58));
            if ( !isEmpty(k.publicExponent) ) {
                pub = new RSAPublicKeySpec( 
                    toBigInteger(k.modulus), toBigInteger(k.publicExponent) );
            }
            if ( !isEmpty(k.privateExponent) ) {
                // Without the public exponent or either prime, a plain modulus and private
                // exponent spec is built, because the CRT form needs e, p and q together.
                if ( isEmpty(k.publicExponent) || isEmpty(k.primeP) || isEmpty(k.primeQ) ) {
                    pri = new RSAPrivateKeySpec(
                        toBigInteger(k.modulus), toBigInteger(k.privateExponent));               
                }
                else {                  
                    BigInteger exp     = toBigInteger(k.privateExponent); 
                    BigInteger prime1  = toBigInteger(k.primeP);    
                    BigInteger prime2  = toBigInteger(k.primeQ);           
                    // Missing CRT values are derived from d, p and q. Example: p=5, q=11, n=55,
                    // e=3, d=27 give dP = 27 mod 4 = 3, dQ = 27 mod 10 = 7, and qInv = 11^-1 mod 5
                    // = 1.
                    BigInteger exp1    = isEmpty(k.primeExponentP)? exp.mod(prime1.subtract( BigInteger.ONE )): toBigInteger(k.primeExponentP);
                    BigInteger exp2    = isEmpty(k.primeExponentQ)? exp.mod(prime2.subtract( BigInteger.ONE )): toBigInteger(k.primeExponentQ);
                    BigInteger coeff   = isEmpty(k.crtCoefficient)?prime2.modInverse( prime1 ): toBigInteger(k.crtCoefficient);
                    pri = new RSAPrivateCrtKeySpec(
                        toBigInteger(k.modulus), toBigInteger(k.publicExponent), exp, prime1,
                        prime2, exp1, exp2, coeff);                  
                }
            }
        }
        else if ( keyData instanceof KeyPayload ) {
            KeyPayload k = (KeyPayload)keyData;
            factory = KeyFactory.getInstance(StringTable2.joinInts4(280, 5, 22), StringTable2.joinInts4(285, 6, 35));
            BigInteger x = null;
            BigInteger y = null;
            BigInteger prv = null;
            // A public point needs both coordinates; a lone x or y is ignored rather than
            // rejected, so the record can still import as private-only.
            if ( !isEmpty(k.publicX) && !isEmpty(k.publicY)) {
                x = toBigInteger(k.publicX);
                y = toBigInteger(k.publicY);
            }
            if ( !isEmpty(k.privateScalar) ) {
                prv = toBigInteger(k.privateScalar);
            }
            // Needs a full point or a private scalar, else throws CodecException; curveId is
            // updated only on the accepted path, so a later exportKey uses the imported curve.
            if ( (x != null && y != null) || prv!= null ) {
                ECParameterSpec spec = EcCurveUtil.specFromCurveId(k.typeId);
                if ( x != null && y != null ) pub = new ECPublicKeySpec(new ECPoint(x, y), spec);     
                if ( prv != null ) pri = new ECPrivateKeySpec(prv, spec);
                this.curveId = k.typeId;
            }
            else throw new CodecException(StringTable2.joinInts4(291, 50, 78));
        }
        else if ( keyData instanceof ByteArrayHolder ) {
            ByteArrayHolder k = (ByteArrayHolder)keyData;
            BigInteger p = null;
            BigInteger q = null;
            BigInteger g = null;
            BigInteger y = null;
            BigInteger x = null;
            if ( !isEmpty(k.primaryBytes) ) p = toBigInteger(k.primaryBytes);
            if ( !isEmpty(k.secondaryBytes) ) q = toBigInteger(k.secondaryBytes);
            if ( !isEmpty(k.thirdBytes) ) g = toBigInteger(k.thirdBytes);
            if ( !isEmpty(k.fourthBytes) ) y = toBigInteger(k.fourthBytes);
            if ( !isEmpty(k.fifthBytes) ) x = toBigInteger(k.fifthBytes);
            // The domain parameters p, q and g are mandatory, and at least one of y or x must be
            // present.
            if ( p == null || q == null || g == null ) {
                throw new CodecException(StringTable2.joinInts4(341, 47, 47));
            }
            if ( y == null && x == null ) {
                throw new CodecException(StringTable2.joinInts4(388, 51, 12));
            }
            if ( y == null ) { // no public key
                // A missing public value is recomputed as y = g^x mod p. Example: p=23, q=11, g=4,
                // x=3 gives y = 64 mod 23 = 18.
                y = g.modPow(x, p);
            }          
            factory = KeyFactory.getInstance(StringTable2.joinInts4(439, 3, 65), StringTable2.joinInts4(442, 6, 99));
            pub = new DSAPublicKeySpec( y, p, q, g);
            if ( x != null ) pri = new DSAPrivateKeySpec(x, p, q, g);
        }
        if ( pub != null ) publicKey = factory.generatePublic( pub );
        if ( pri != null ) privateKey = factory.generatePrivate( pri );
    }
    
    /**
     * A Signature is reused only when its algorithm name equals the requested one, so changing the
     * digest or the PSS mode creates a new instance. For PSS, a negative saltLength selects the
     * digest's byte length (a key size of 256 gives 32), and the same digest name drives MGF1. The
     * final init uses the held private or public key, so generateKey or importKey must come first.
     */
    public void initSignature(String digest, boolean isSigner, boolean isPSS, int saltLength ) throws CodecException { 
        try {     
            if ( isPSS ) {
                String sigalg = digest+StringTable2.joinInts4(448, 14, 12);
                if ( signature==null || !sigalg.equals(signature.getAlgorithm()) ) {
                    signature = Signature.getInstance(sigalg, StringTable2.joinInts4(462, 6, 9)); 
                }
                int slen = saltLength < 0? Bytes.getKeySize(digest)/8: saltLength;
                PSSParameterSpec spec = new PSSParameterSpec(digest, 
                    StringTable2.joinInts4(468, 4, 115), new MGF1ParameterSpec(digest), slen, PSSParameterSpec.DEFAULT.getTrailerField());
                
                // setParameter runs on every PSS call before init, so a reused instance still gets
                // this call's salt length.
                signature.setParameter(spec);
            }
            else {
                String sigalg = digest + StringTable2.joinInts4(472, 4, 42) + algorithm;
                if ( signature==null || !sigalg.equals(signature.getAlgorithm()) ) {
                    signature = Signature.getInstance(sigalg, StringTable2.joinInts4(476, 6, 48)); 
                }
            }
            if ( isSigner ) signature.initSign(privateKey);
            else signature.initVerify(publicKey);
        } 
        catch (Exception e) { throw new CodecException(e.getMessage()); }   
    }

    /**
     * Appends data from offset for length bytes to the operation the last initSignature or
     * verifyDigest started; sign or verify then consumes everything appended since.
     */
    public void updateSignature(byte[] data, int offset, int length) throws CodecException {
        try { signature.update(data, offset, length); } 
        catch (SignatureException e) { throw new CodecException(e.getMessage()); }       
    }
    
    /**
     * For two algorithm names, a signature that does not parse as DER is treated as raw and
     * converted with EdDsaSigner.rawToDer; DER input and all other algorithms pass through
     * unchanged. As in JCA, verify resets the object, so the next message needs fresh updates.
     */
    public boolean verifySignature(byte[] sigBytes) throws CodecException { 
        try {
        	byte[] sigClean = sigBytes;
        	if ((algorithm.equals(StringTable2.joinInts4(487, 5, 75)) ||  algorithm.equals(StringTable2.joinInts4(492, 3, 67)))) {
        		DerSignatureParts parts2 = new DerSignatureParts();
        		if (!Bytes.parseDerSignature(sigBytes, parts2)) {
        			sigClean = EdDsaSigner.rawToDer(sigBytes);
        		}
        	}
        	return signature.verify(sigClean);
        } 
        catch (SignatureException e) { throw new CodecException(e.getMessage()); }               
    }
    
    /**
     * Verifies a precomputed digest: the signature name is a fixed prefix plus the held algorithm,
     * and the instance is re-initialised for verification on each call. For one algorithm the
     * table from getDigestPrefix(hashName) goes in before the digest, and omitOid is refused. For
     * two other names the signature gets the same raw-to-DER check as in verifySignature, then
     * stripLeadingZero runs before verify.
     */
    public boolean verifyDigest(byte[] digest, String hashName, byte[] sigBytes, boolean omitOid) throws CodecException { 
        try {
            String sigalg = StringTable2.joinInts4(563, 8, 71) + algorithm;
            if ( signature == null || !sigalg.equals(signature.getAlgorithm()) ) {
                signature = Signature.getInstance(
                    sigalg, StringTable2.joinInts4(571, 6, 67)); 
            }
            signature.initVerify(publicKey);
            if ( algorithm.equals(StringTable2.joinInts4(577, 3, 15)) ) {
                // This CodecException is caught by the handler below and rethrown as a new
                // CodecException with the same message.
                if ( omitOid ) throw new CodecException(StringTable2.joinInts4(580, 43, 52));
                signature.update(getDigestPrefix(hashName));
            }
            
            byte[] expectedsig = sigBytes;
            if ((algorithm.equals(StringTable2.joinInts4(623, 5, 19)) ||  algorithm.equals(StringTable2.joinInts4(628, 3, 86)))) {
                DerSignatureParts parts = new DerSignatureParts();
                if (!Bytes.parseDerSignature(sigBytes, parts)) {
                    expectedsig = EdDsaSigner.rawToDer(sigBytes);
                }
            }
            // The prefix must already be in the signature, because verify checks the prefix and
            // digest as one input in that order.
            signature.update(digest);
            return signature.verify(Bytes.stripLeadingZero(expectedsig));
        } 
        catch (Exception e) { throw new CodecException(e.getMessage()); }        
    }
    
    /**
     * Returns the provider's signature, except for one algorithm with format 0, where
     * EdDsaSigner.prepareKey reshapes it using curveId. As in JCA, sign resets the instance for a
     * new message under the same key.
     */
    public byte[] sign() throws CodecException {
        try { 
        	byte[] sig = signature.sign();
        	return algorithm.equals(StringTable2.joinInts4(482, 5, 98)) && format == 0? 
        		EdDsaSigner.prepareKey(sig, curveId): sig; 
        	}
        catch (SignatureException e) { throw new CodecException(e.getMessage()); }   
    }
    
    /**
     * Matches the hash name without regard to case against five names; null selects sha1Prefix and
     * any unmatched name throws CodecException. The shared static array itself is returned, not a
     * copy.
     */
    public final byte[] getDigestPrefix(String hashName) throws CodecException {
        if ( !Codec.isEmpty(hashName) ) hashName = hashName.toUpperCase();
        if ( hashName == null || hashName.equals(StringTable2.joinInts4(631, 4, 84)) ) return sha1Prefix; 
        if ( hashName.equals(StringTable2.joinInts4(635, 6, 127)) ) return sha256Prefix;
        if ( hashName.equals(StringTable2.joinInts4(641, 6, 8)) ) return sha384Prefix;
        if ( hashName.equals(StringTable2.joinInts4(647, 6, 30)) ) return sha512Prefix;
        if ( hashName.equals(StringTable2.joinInts4(653, 6, 59)) ) return sha224Prefix;
        throw new CodecException( StringTable2.joinInts4(659, 17, 31) );
    }

    /**
     * A nonce length of 12 is rejected up front. Otherwise the held pair is exported and combined
     * with public_key through deriveSecret, using an empty digest name and both flags false. The
     * resulting secret keys EdDsaSigner.runCipher over ciphertext and ad. The held pair must
     * export as a KeyPayload for the cast to succeed.
     */
    public byte[] deriveWithCipher(KeyPayload public_key, int nonceLength, byte[] nonce, 
        byte[] ciphertext, byte[] ad ) throws CodecException {    
        if ( nonceLength == 12 ) throw new CodecException(StringTable2.joinInts4(1042, 30, 77));

        return EdDsaSigner.runCipher(nonceLength, nonce, deriveSecret(
            (KeyPayload)exportKey(privateKey, publicKey), public_key, "", false, false, null), ciphertext, ad);
    }
    
    /**
     * Joins the five buffers in argument order into pub_info for the verbatim agreement path, then
     * shortens the secret to the digest's key size in bytes. Example: if Bytes.getKeySize gives
     * 256, keysize is 32; a 48-byte result keeps its first 32 bytes, a 32-byte result is returned
     * as is, and a 16-byte result throws CodecException.
     */
    public byte[] deriveHybridSecret(KeyPayload public_key, String digest,
        byte[] kyber_secret, byte[] kyber_ciphertext, byte[] enc_raw, byte[] dec_raw, byte[] ss_buff) 
        throws CodecException { 
        byte[] pub_info = EdDsaSigner.concat(kyber_secret, kyber_ciphertext, enc_raw, dec_raw, ss_buff);
        byte[] result = deriveSecret((KeyPayload)exportKey(privateKey, publicKey), public_key, digest, false, true, pub_info);
        int keysize = Bytes.getKeySize(digest)/8;
        if ( keysize > result.length ) throw new CodecException(StringTable2.joinInts4(1004, 38, 28));
        if ( keysize==result.length ) return result;
        byte[] derived_key = new byte[keysize];
        System.arraycopy(result, 0, derived_key, 0, keysize);
        return derived_key;
    }
    
    /**
     * Wraps secret with the held public key, and only for one algorithm name; any other throws
     * CodecException. With omit_oid the transformation name embeds mgf_name, and a non-null digest
     * sets OAEP parameters from the normalised digest and MGF names, with label as the encoding
     * source. A null digest leaves the parameters to the provider. Without omit_oid a fixed
     * transformation is used and digest, label and mgf_name are ignored; unwrapKey must be called
     * with the same choices.
     */
    public byte[] wrapKey(byte[] secret, boolean omit_oid, byte[] label, Object digest, 
        String mgf_name) throws CodecException {
        if ( !algorithm.equals(StringTable2.joinInts4(800, 3, 55)) ) throw new CodecException(StringTable2.joinInts4(803, 25, 78));
        if ( omit_oid ) {
            try {      
                String keyAlg = StringTable2.joinInts4(828, 17, 30) + mgf_name + StringTable2.joinInts4(845, 14, 92);
                if ( cipher==null || !keyAlg.equals(cipher.getAlgorithm()) ) {
                    cipher = Cipher.getInstance(keyAlg, StringTable2.joinInts4(859, 6, 2)); 
                }
                // When OAEP parameters are built, a null label makes PSource.PSpecified throw
                // NullPointerException, which surfaces as CodecException.
                if ( digest==null ) cipher.init( Cipher.WRAP_MODE, publicKey);
                else cipher.init( Cipher.WRAP_MODE, publicKey,
                    new OAEPParameterSpec( normalizeAlgorithm(digest.toString()), StringTable2.joinInts4(865, 4, 36), 
                    new MGF1ParameterSpec( normalizeAlgorithm(mgf_name)), new PSource.PSpecified(label)) );  
                // An empty secret makes the SecretKeySpec constructor throw
                // IllegalArgumentException, which is wrapped as CodecException.
                return cipher.wrap(new SecretKeySpec(secret, StringTable2.joinInts4(869, 3, 67)));
            } catch (Exception e) { throw new CodecException(e.getMessage()); }  
        }
        try {      
            // This path reuses a cipher already held only when its transformation name
            // matches.
            String keyAlg = StringTable2.joinInts4(872, 21, 23);
            if ( cipher==null || !keyAlg.equals(cipher.getAlgorithm()) ) {
                cipher = Cipher.getInstance(
                    keyAlg, StringTable2.joinInts4(893, 6, 25));
            }               
            cipher.init( Cipher.WRAP_MODE, publicKey); 
            return cipher.wrap( new SecretKeySpec(secret, StringTable2.joinInts4(899, 3, 21)) );
        } catch (Exception e) { throw new CodecException(e.getMessage()); }             
    }
    
    /**
     * Runs importKey but turns its four checked exception types and any runtime exception into a
     * CodecException carrying only the message; a CodecException from importKey is rewrapped the
     * same way.
     */
    public void importKeyChecked(Object keyData) throws CodecException {
        try { importKey(keyData); } 
        catch (Exception e) { throw new CodecException(e.getMessage()); }
    }
    
    /**
     * Mirrors wrapKey but uses the held private key and returns the unwrapped key's encoded bytes.
     * The parameters must match those used to wrap; otherwise the provider rejects the ciphertext
     * and the error surfaces as CodecException.
     */
    public byte[] unwrapKey(byte[] ciphertext, boolean omit_oid, byte[] label, 
        Object digest, String mgf_name) throws CodecException {  
        if ( !algorithm.equals(StringTable2.joinInts4(902, 3, 74)) ) throw new CodecException(StringTable2.joinInts4(905, 25, 36));
        if ( omit_oid ) {
            try { 
                String keyAlg = StringTable2.joinInts4(930, 17, 100) + mgf_name + StringTable2.joinInts4(947, 14, 39);
                if ( cipher==null || !keyAlg.equals(cipher.getAlgorithm()) ) {
                    cipher = Cipher.getInstance(keyAlg, StringTable2.joinInts4(961, 6, 122)); 
                }
                if ( digest==null ) cipher.init( Cipher.UNWRAP_MODE, privateKey);
                else cipher.init( Cipher.UNWRAP_MODE, privateKey,
                    new OAEPParameterSpec( normalizeAlgorithm(digest.toString()), StringTable2.joinInts4(967, 4, 59),
                    new MGF1ParameterSpec( normalizeAlgorithm(mgf_name)), new PSource.PSpecified(label)) );  
                return cipher.unwrap(ciphertext, StringTable2.joinInts4(971, 3, 69), Cipher.SECRET_KEY).getEncoded();
            } catch (Exception e) { throw new CodecException(e.getMessage()); }  
        }
        try {      
            String keyAlg = StringTable2.joinInts4(974, 21, 70);
            if ( cipher==null || !keyAlg.equals(cipher.getAlgorithm()) ) {
                cipher = Cipher.getInstance(
                    keyAlg, StringTable2.joinInts4(995, 6, 107));
            }               
            cipher.init( Cipher.UNWRAP_MODE, privateKey);               
            return cipher.unwrap(ciphertext, StringTable2.joinInts4(1001, 3, 127), Cipher.SECRET_KEY).getEncoded();
        } catch (Exception e) { throw new CodecException(e.getMessage()); }           
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At call sites written as throw sneakyThrow(...), T is inferred as RuntimeException, so
        // the erased cast lets the checked exception propagate without a throws clause. The return
        // type lets callers write throw, so the compiler sees that branch end.
        throw (T) thrown;
    }

}
