/*
 * Declares the alias-keyed operations a key store implementation supplies: certificate, chain, key
 * and entry-type lookups, adding key and certificate entries, and loading from a visitor; loadFrom
 * is the only method declared to throw KeyStoreException.
 */
package app.text;

import nts.*;

import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

public interface KeyStoreBackend
{
	Certificate[] getCertificateChain(String alias);

	String getKeyDigest(String alias, byte[] data);

	boolean containsAlias(String alias);

	int size();

	PublicKey recoverPublicKey(String alias, byte[] data);

	void setKeyEntry(int index, byte[] data, String alias);

	void setCertificateEntry(X509Certificate certificate);

	void loadFrom(KeyStoreVisitor visitor) throws KeyStoreException;

	CertificateChain[] getEntries(String alias);

	PrivateKey getPrivateKey(String alias);

	String getEntryType(String alias);

	X509Certificate getCertificate();

	DigestCredentials unwrapEntry(String alias, byte[] data);

}
