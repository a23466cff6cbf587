/*
 * Holds one private key, selected by the type field, in one of four holders, plus a Hashtable of
 * attributes. hasKeyMaterial checks the holder that matches type. Each getter rejects a wrong type
 * or incomplete material with code 288, then returns a new holder that shares the stored arrays.
 * The RSA and DH getters also derive missing values: CRT parts for RSA, and for DH the fourth
 * array through computeDhPublicKey, which writes it back into the stored holder.
 */
package app.text;

import java.math.BigInteger;
import java.util.Hashtable;

// ########## CLASS KeyContainer #############################################################
public class KeyContainer
	{
	
		public KeyContainer() { reset(); }
		
		// key type: 1 = RSA, 2 = DH, 3 = EC, 4 = EdDSA
		public int type;
		public EcPrivateKeyData rsaKey = new EcPrivateKeyData();		
		public ByteArrayHolder dhKey = new ByteArrayHolder();
		public Hashtable attributes = new Hashtable();
		public KeyPayload ecKey = new KeyPayload();
		public KeyPayload edKey = new KeyPayload();	

		
/**
 * An unset (0) or unknown type reports no material. RSA needs the public exponent plus either the
 * private exponent or both primes and both prime exponents. DH needs every array except the
 * fourth, which computeDhPublicKey can derive.
 */
public boolean hasKeyMaterial()
{
	switch(type) 
	{
		case 1: 
			return (rsaKey.publicExponent != null && rsaKey.publicExponent.length > 0 &&
				    ((rsaKey.privateExponent != null && rsaKey.privateExponent.length > 0) ||
				     (rsaKey.primeP != null && rsaKey.primeP.length > 0 &&
					  rsaKey.primeQ != null && rsaKey.primeQ.length > 0 &&
					  rsaKey.primeExponentP != null && rsaKey.primeExponentP.length > 0 &&
					  rsaKey.primeExponentQ != null && rsaKey.primeExponentQ.length > 0)));
		case 3:
			return (ecKey.privateScalar != null && ecKey.privateScalar.length > 0);
		case 2:
			return (dhKey.primaryBytes != null && dhKey.primaryBytes.length > 0 &&
					dhKey.secondaryBytes != null && dhKey.secondaryBytes.length > 0 &&
					dhKey.thirdBytes != null && dhKey.thirdBytes.length > 0 &&
					dhKey.fifthBytes!= null && dhKey.fifthBytes.length > 0);
		case 4:
			return (edKey.rawPrivate != null && edKey.rawPrivate.length > 0);	
		default: return false;
	}
}

public boolean isRsa() { return (type == 1); }


/**
 * Completeness here is checked by edKey.hasPrivateKey rather than hasKeyMaterial.
 */
public KeyPayload getEdKey()
{
	if (type!=4) { throw new CodedException(288,u1552.ᘅ(20742, 58, 56)); }
	if (!edKey.hasPrivateKey()) throw new CodedException(288,u1552.ᘅ(20703, 39, 43));

	// The copy shares the stored arrays, so changing their contents also changes this container.
	KeyPayload kData = new KeyPayload();	
	kData.typeId = edKey.typeId;
	kData.curveParams = edKey.curveParams;
	kData.rawPublic = edKey.rawPublic;
	kData.rawPrivate = edKey.rawPrivate;
	return kData;
}

public ByteArrayHolder getDhKey()
{
	if (type!=2) { throw new CodedException(288,u1552.ᘅ(20398, 54, 75)); }
	if (!hasKeyMaterial()) throw new CodedException(288,u1552.ᘅ(20361, 37, 42));

	ByteArrayHolder h = new ByteArrayHolder();
	// Fills dhKey.fourthBytes in place when it is absent, so the stored holder keeps the derived
	// value.
	dhKey = computeDhPublicKey(dhKey);
	h.primaryBytes = dhKey.primaryBytes;
	h.secondaryBytes = dhKey.secondaryBytes;
	h.thirdBytes = dhKey.thirdBytes;
	h.fourthBytes = dhKey.fourthBytes;
	h.fifthBytes = dhKey.fifthBytes;
	
	return h;
}

public EcPrivateKeyData getRsaKey()
{
	if (type!=1) {
		throw new CodedException(288,u1552.ᘅ(20202, 54, 41));
	}
	if (!hasKeyMaterial()) throw new CodedException(288,u1552.ᘅ(20165, 37, 102));
	
	EcPrivateKeyData k = new EcPrivateKeyData();
	
	k.modulus = rsaKey.modulus;
	k.publicExponent = rsaKey.publicExponent;
	k.primeP = rsaKey.primeP;
	k.primeQ = rsaKey.primeQ;
	k.primeExponentP = rsaKey.primeExponentP;
	k.primeExponentQ = rsaKey.primeExponentQ;
	k.crtCoefficient = rsaKey.crtCoefficient;
	k.privateExponent = rsaKey.privateExponent;
	
	if(k.publicExponent == null)
	{
		throw new CodedException(280,u1552.ᘅ(20800, 34, 115));
	}

	if(k.modulus == null && k.privateExponent == null)
	{
		throw new CodedException(280,u1552.ᘅ(20834, 51, 40));
	}
	
	// CRT values are derived only when d, n, p and q are all present. Example with p=11, q=13,
	// d=103: dP = 103 mod 10 = 3, dQ = 103 mod 12 = 7, qInv = 13^-1 mod 11 = 6. Values come from
	// toByteArray, so they are two's-complement and may carry a leading zero byte.
	if(k.privateExponent != null && k.modulus != null && k.primeP != null && k.primeQ != null)
	{
		try 
		{
			BigInteger d = new BigInteger(1, k.privateExponent);
			BigInteger p = new BigInteger(1, k.primeP);
			BigInteger q = new BigInteger(1, k.primeQ);
			
			// Derived values are set only on the returned copy, not on rsaKey, so they are
			// recomputed on every call.
			if(k.primeExponentP == null)
			{
				k.primeExponentP = (d.mod(p.subtract(BigInteger.ONE))).toByteArray();
			}
			if(k.primeExponentQ == null)
			{
				k.primeExponentQ = (d.mod(q.subtract(BigInteger.ONE))).toByteArray();
			}
			if(k.crtCoefficient == null)
			{
				k.crtCoefficient = (q.modInverse(p)).toByteArray();
			}
		}
		catch (Exception e)
		{
			// Arithmetic failures, such as q having no inverse modulo p or p being 1, surface as
			// code 280.
			throw new CodedException(280,u1552.ᘅ(20885, 32, 116));
		}
	}

	return k;
}


/**
 * Fresh holders are created rather than cleared, so copies handed out earlier keep their arrays.
 */
public void reset() {
	type = 0;
	rsaKey = new EcPrivateKeyData();	
	dhKey = new ByteArrayHolder();
	ecKey = new KeyPayload();
	edKey = new KeyPayload();
	attributes.clear();
}

/**
 * When fourthBytes is absent, sets it to thirdBytes ^ fifthBytes mod primaryBytes, reading each
 * array as an unsigned big-endian integer, and modifies the argument in place. Example: third 2,
 * fifth 5 and primary 23 give 32 mod 23 = 9. The first check reads primary and secondary from the
 * stored holder and third from the argument; getDhKey passes the stored holder, so they coincide
 * there.
 */
public final ByteArrayHolder computeDhPublicKey(ByteArrayHolder dhKey) {
	if (this.dhKey.primaryBytes == null || this.dhKey.secondaryBytes == null || dhKey.thirdBytes == null) {
		throw new CodedException(280,u1552.ᘅ(20917, 47, 63));
	}
	if (dhKey.fourthBytes == null && dhKey.fifthBytes == null) {
		throw new CodedException(280,u1552.ᘅ(20964, 51, 85));
	}
	if (dhKey.fourthBytes == null) {
		BigInteger x = new BigInteger(1, dhKey.thirdBytes);
		BigInteger p = new BigInteger(1, dhKey.primaryBytes);
		BigInteger g = new BigInteger(1, dhKey.fifthBytes);
		dhKey.fourthBytes = (x.modPow(g, p)).toByteArray();
	}
	return dhKey;
}

public boolean isEdKey() { return (type == 4); }

public boolean isEcKey() { return (type == 3); }

public KeyPayload getEcKey()
{
	if (type!=3) { throw new CodedException(288,u1552.ᘅ(20549, 58, 6)); }
	if (!hasKeyMaterial()) throw new CodedException(288,u1552.ᘅ(20510, 39, 24));

	KeyPayload kData = new KeyPayload();	
	kData.typeId = ecKey.typeId;
	kData.curveParams = ecKey.curveParams;
	kData.publicX = ecKey.publicX;
	kData.publicY = ecKey.publicY;
	kData.privateScalar = ecKey.privateScalar;
	return kData;
}

	
public boolean isDhKey()		{ return (type == 2); }
	
/**
 * Returns an empty string when the containsKey check fails; otherwise the stored value is cast to
 * String, so any other stored type throws ClassCastException.
 */
public String getAttribute() 
{
	if(!attributes.containsKey(u1552.ᘅ(21015, 12, 70))) 
	{
		return "";
	}
	else 
	{
		return (String)attributes.get(u1552.ᘅ(21027, 12, 75));
	}		
}
	
	
}
