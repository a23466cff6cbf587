package app.text;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Utility to validate a certificate path. Validating a path means to walk
 * up the chain by issuer name, checking it against the trusted
 * certificates.
 */
public class CertificatePathValidator implements Callback {
	public static final String ALG_A = IntJoiner.formatTripleCompact(0, 7, 68);
	public static final String ALG_B = IntJoiner.formatTripleCompact(7, 7, 17);
	public static final String ALG_C = IntJoiner.formatTripleCompact(14, 7, 60);
	public static final String ALG_D = IntJoiner.formatTripleCompact(21, 7, 7);
	public static final String ALG_E = IntJoiner.formatTripleCompact(28, 7, 24);
	public static final String ALG_F = IntJoiner.formatTripleCompact(35, 7, 84);
	public static final String ALG_G = IntJoiner.formatTripleCompact(42, 8, 56);
	public static final String ALG_H = IntJoiner.formatTripleCompact(50, 8, 123);
	public static final String ALG_I = IntJoiner.formatTripleCompact(58, 8, 7);
	public static final String ALG_J = IntJoiner.formatTripleCompact(66, 8, 10);
	static {
		IntJoiner.formatTripleCompact(74, 25, 77);
	}
	public static final String ALG_L = IntJoiner.formatTripleCompact(99, 25, 84);
	public static final String ALG_M = IntJoiner.formatTripleCompact(124, 20, 101);
	public static final String ALG_N = IntJoiner.formatTripleCompact(144, 28, 57);
	public static final String ALG_O = IntJoiner.formatTripleCompact(172, 20, 85);
	public static final String ALG_P = IntJoiner.formatTripleCompact(192, 20, 27);
	public int status = 0;
	public static Object lock = new Object();
	public static Vector trustedCertificates = null;
	public Hashtable attributes;
	public Hashtable entries = null;
	public int flags = 0;
	public Vector certificates = null;
	public boolean finished = false;
	public boolean loading = false;
	public String subjectName = "";
	public String issuerName = "";

	/**
	 * Validate the certificate path, returning the status flags.
	 * 
	 * @param entry entry to validate
	 * @param name  name to match
	 * @param parameter option flags
	 * @return status flags
	 */
	public int validate(KeyStoreEntry entry, String name, int parameter) {
		flags = parameter;
		status = 0;
		finished = false;
		EntryVisitor visitor = new EntryVisitor(this, this);
		subjectName = "";
		issuerName = "";
		visitor.entry = entry;
		visitor.buffer = new StringBuffer();
		visitor.characters(3);
		visitor.buffer.toString();
		if(status == 0 && !finished) {
			buildChain(issuerName, certificates);
		}
		return status;
	}

	/**
	 * Load the trusted certificate collection, either from the configured
	 * trust store or from the platform trust manager.
	 * 
	 * @return the values of the entries table
	 */
	public Vector loadTrustedCertificates() {
		if(entries == null) {
			attributes = new Hashtable();
			attributes.put("", ALG_M);
			attributes.put("", ALG_N);
			attributes.put("", ALG_A);
			attributes.put("", ALG_C);
			attributes.put("", ALG_D);
			attributes.put("", ALG_E);
			attributes.put(IntJoiner.formatTripleCompact(265, 6, 122), ALG_F);
			attributes.put("", ALG_G);
			attributes.put("", ALG_H);
			attributes.put("", ALG_I);
			attributes.put(IntJoiner.formatTripleCompact(271, 10, 110), ALG_J);
			attributes.put(IntJoiner.formatTripleCompact(281, 12, 104), ALG_B);
			attributes.put(IntJoiner.formatTripleCompact(293, 16, 114), ALG_O);
			attributes.put(IntJoiner.formatTripleCompact(309, 19, 53), ALG_O);
			EntryVisitor visitor = new EntryVisitor(this, this);
			entries = new Hashtable();
			if(!Flags.strictMode) {
				if(trustedCertificates == null) {
					loading = true;
					trustedCertificates = new Vector();
				}
				try {
					String storePath = System.getProperty(IntJoiner.formatTripleCompact(212, 24, 41));
					byte[] pathBytes;
					pathBytes = Codec.encodeWithDefaultCharset(Codec.isNullOrEmpty(storePath)
							? ChallengeHelper.resolvePath(System.getProperty(IntJoiner.formatTripleCompact(236, 9, 36)),
							IntJoiner.formatTripleCompact(245, 20, 54)
							) : storePath);
					visitor.data = Codec.copyRange(pathBytes, 0, pathBytes.length);
					visitor.phase = 4;
					visitor.buffer = new StringBuffer();
					visitor.characters(2);
					visitor.buffer.toString();
				} catch(Exception e) {
					return new Vector();
				} finally {
					loading = false;
				}
			} else {
				if(trustedCertificates==null)
					trustedCertificates = new Vector();
				try {
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					TrustManager[] trustManagers = tmf.getTrustManagers();
					if (trustManagers.length > 0) {
						X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
						X509Certificate[] certificates = trustManager.getAcceptedIssuers();
						for (int i = 0; i< certificates.length; i++)
							trustedCertificates.add(certificates[i]);
					}
				} catch (Exception e) {
					return new Vector();
				}
			}
		}
		Vector result = new Vector();
		KeyIterator keys = ChallengeHelper.keyIterator(entries);
		while(keys.hasNext())
			result.add(entries.get(keys.key));
		return result;
	}

	public void notifyError(int code, String name, String message) {
		// ignored
	}

	/**
	 * Walks up the chain from the given issuer name until a self-issued
	 * certificate is reached; sets the not-trusted status if the chain breaks.
	 */
	public final void buildChain(String issuer, Vector chain) {
		if(issuer.length() == 0) {
			throw new CodeException(32, IntJoiner.formatTripleCompact(328, 30, 49));
		}
		if(chain==null) {
			synchronized(lock) {
				if(trustedCertificates==null) {
					try {
						loadTrustedCertificates();
					} catch(Exception e) {
						// exception caught, ignored.
					}
				}
				chain = new Vector();
				chain.addAll(trustedCertificates);
			}
		}
		for(int i = 0; i < chain.size(); i++) {
			X509Certificate certificate = (X509Certificate) chain.get(i);
			String subject = certificate.getSubjectDN().getName();
			if(subject.equalsIgnoreCase(issuer)) {
				String nextIssuer = certificate.getIssuerDN().getName();
				if(nextIssuer.equalsIgnoreCase(subject)) {
					return;
				}
				chain.remove(i);
				buildChain(nextIssuer, chain);
				return;
			}
		}
		if((flags & (1 << 4)) == 1 << 4 && subjectName.equals(issuerName)) {
			status = 0;
		} else {
			status = 32;
		}
	}

	/**
	 * Callback for certificate discovery. Records the status and names, and
	 * when a certificate of the path matches or verifies the candidate,
	 * marks the search finished and clears the not-trusted flag.
	 * 
	 * @param encoded encoded certificate
	 * @param subject subject name
	 * @param issuer issuer name
	 * @param serial serial number
	 * @param initialStatus status flags
	 * @param extra not used
	 */
	public void setCertificateMatch(byte[] encoded,String subject,String issuer,String serial,int initialStatus,int extra) {
		if(finished)
			;
		else
		{
			status = initialStatus;
			issuerName=issuer;
			subjectName=subject;
			if((flags & (1 << 4)) == 1 << 4 && subject.equals(issuer))
			{
				status&=0xFFFFFFFF^(1<<5);
			}
			if((flags&1)==1)
				status&=0xFFFFFFFF^(1<<0);
			if(certificates!=null)
			{
				if(!finished)
				{
					for(int i=0;i<certificates.size();i++)
					{
						X509Certificate certificate=(X509Certificate)certificates.get(i);
						try
						{
							String certSubject=certificate.getSubjectDN().getName();
							String certIssuer=certificate.getIssuerDN().getName();
							String certSerial=certificate.getSerialNumber().toString();
							int match = (subject.equals(certSubject) && issuer.equals(certIssuer) && serial.equals(certSerial) && Codec.bytesEqual(encoded, certificate.getEncoded())) ? 1 : 0;
							if(match == 1)
							{
								finished=true;
								status&=0xFFFFFFFF^(1<<5);
								return;
							}
							else
							{
								if(certificate.getSubjectDN().getName().equals(issuer))
								{
									match=CertUtil.decryptMessage(encoded, certificate.getEncoded())?1:0;
									if(match==1)
									{
										// a self-issued issuer must also verify against itself
										if(certificate.getSubjectDN().getName().equals(certificate.getIssuerDN().getName()))
											{
												match=CertUtil.decryptMessage(certificate.getEncoded(), certificate.getEncoded())?1:0;
												if(match==0)
												{
													return;
												}
											}
										finished=true;
										status&=0xFFFFFFFF^(1<<5);
										return;
									}
								}
								continue;
							}
						}
						catch(Exception e)
						{
							continue;
						}
					}
				}
			}
		}
	}
}
