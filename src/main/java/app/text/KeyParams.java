/*
 * Base for key holders that carry a JCA private and public key pair, a key index and a length
 * defined by subclasses, with a helper for finding a KeyFactory.
 */
package app.text;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;

public abstract class KeyParams 
	{

			
		public PrivateKey privateKey = null;
		public PublicKey publicKey = null;
		public int keyIndex = 0;
				
		
		public abstract int getKeyLength();
		

		/**
		 * When Flags.useAlternateMode is set, the caller's provider is replaced by
		 * AlgorithmRegistry.defaultTag. A null or empty provider falls back to the JCA default
		 * lookup, while a named provider that is not installed raises NoSuchProviderException.
		 */
		public static KeyFactory getKeyFactory(String algName, String provider)
			throws NoSuchAlgorithmException, NoSuchProviderException
			{
			if(Flags.useAlternateMode) provider = AlgorithmRegistry.defaultTag;			
			return (provider != null && provider.length() > 0
				? KeyFactory.getInstance(algName, provider)
				: KeyFactory.getInstance(algName));
			}		

	}
