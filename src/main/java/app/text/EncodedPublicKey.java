/*
 * PublicKey wrapper around raw key bytes and a ModeParameterSpec. getEncoded rebuilds an encoding
 * through KeyInfoEncoder, taking the algorithm id from SecretKeyParams.encodeAlgorithm applied to
 * the spec's mode.
 */
package app.text;

import nts.*;

import java.security.PublicKey;

public class EncodedPublicKey
	implements PublicKey
	{
		
		//---------------------------FIELDS-------------------------------
	public byte[] encodedKey;
	public ModeParameterSpec algorithmId;
		
	public EncodedPublicKey(byte[] keyMaterial, ModeParameterSpec algIdentifier)
	{
		this.algorithmId = algIdentifier;
		this.encodedKey = keyMaterial;                
	}
	
	/**
	 * Equality and hashCode use only the key bytes, so keys with identical bytes but different
	 * algorithm specs compare equal.
	 */
	public boolean equals(Object l) 
	{
		if(!(l instanceof EncodedPublicKey)) return false;
		EncodedPublicKey r = (EncodedPublicKey) l;
		return ByteArrayBuilder.contentEquals(encodedKey, r.encodedKey);
	}

		public String getAlgorithm() { return CertificateChain.LEVEL_TOKEN_D; } 
		
		public byte[] getEncoded()
		{
			KeyInfoEncoder p = new KeyInfoEncoder();
			p.algorithmId = SecretKeyParams.encodeAlgorithm(algorithmId.mode);
			p.keyData = encodedKey;
			return p.encode();
		}

		public int hashCode() {
			return java.util.Arrays.hashCode(encodedKey);
		}

		public String getFormat() {
			return "";
		}
	}
