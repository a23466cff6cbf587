/*
 * Layers TLS over an existing socket with JSSE and carries the handshake to its end. connect
 * builds or reuses an SslConfig whose trust manager routes the server certificate through
 * handleServerAuthentication, then wraps the socket; applyCipherSuites narrows and orders the
 * enabled suites. performHandshake runs the handshake inline or, with a parent connection, on its
 * own thread, and both paths meet in finishHandshake under lock, which records the negotiated
 * protocol and cipher in sessionProperties or stores the error, then wakes waiters. Errors travel
 * through pendingError and surface in throwPendingError, so connect must come before
 * performHandshake and a failed connect shows up there.
 */
package app.text;

import nts.*;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslConnection extends TraceOutput
{
	public final static String DEFAULT_VALUE = StringTable.joinThreeAlt(0, 7, 106);

	static
	{
		StringTable.joinThreeAlt(7, 3, 7);
	}

	public final static String SSLPROTOCOL_PROPERTY = StringTable.joinThreeAlt(10, 3, 98);
	/**
	 * Paired by index with PROTOCOL_MASKS: six entries each, the last an empty name.
	 */
	public final static String[] SUPPORTED_PROTOCOLS = { StringTable.joinThreeAlt(13, 5, 36),
			StringTable.joinThreeAlt(18, 7, 1),
			StringTable.joinThreeAlt(25, 7, 106),
			StringTable.joinThreeAlt(32, 5, 79),
			StringTable.joinThreeAlt(37, 10, 94), "",
	};
	/**
	 * The constructor's default protocolFlags, 0xfc0, is the sum of the first three masks: 192 +
	 * 768 + 3072 = 4032.
	 */
	public final static int[] PROTOCOL_MASKS = { 192, 768, 3072, 48, 12, 3 };

	/**
	 * Lowest key size a suite may have to stay enabled in applyCipherSuites; 0 turns that filter
	 * off.
	 */
	public int minKeyBits;
	public String protocolVersion = SSLPROTOCOL_PROPERTY;
	public String hostName = "";
	/**
	 * When true, applyCipherSuites moves suites whose name contains a marker toward the front.
	 */
	public boolean preferredCipherFirst = false;
	public String currentStatus;
	public String pendingStatus;
	public String sessionInfo;
	/**
	 * Filled with six entries by a successful finishHandshake and cleared by flushBuffers.
	 */
	public Hashtable sessionProperties;

	/**
	 * Chooses between the socket's enabled and supported suites when the filter is the wildcard.
	 */
	public boolean isVersion5Plus;
	/**
	 * When set, the handshake runs on its own thread, errors are copied to it as well, and the
	 * wait loop pauses through its sleepRemaining instead of lock.wait.
	 */
	public TraceOutput parentConnection;
	public String remoteHost;
	public int protocolFlags;
	public SSLSocket sslSocket;
	public Socket socket;
	/**
	 * A single "*" first entry means the socket's own list; any other entries are used as given.
	 */
	public String[] cipherFilterList;
	public CertificateChain inBuffer;
	public CertificateChain outBuffer;
	public boolean handshakeDone;
	public CertificateChain pendingRecord;
	/** Set by the connection before connect: its pinned certificate, client certificate, trust store file and revocation switch. */
	public CertificateChain acceptedCertificate;
	public CertificateChain clientCertificate;
	public String trustStore = "";
	public boolean checkRevocation;
	/** The JSSE socket factory of this handler; its session cache lets a later connect resume. */
	public SslConfig config;

	public SslConnection(TraceOutput connection, Object lockObject)
    {
		super(lockObject);
		currentStatus = pendingStatus = DEFAULT_VALUE;
		sessionInfo = "";
		sessionProperties = new Hashtable(6);
		protocolFlags = 0xfc0;
		cipherFilterList = new String[] { "*" };
		inBuffer = null;
		outBuffer = null;
		handshakeDone = false;
		remoteHost = "";
		pendingRecord = null;
		parentConnection = connection;
		// Decided once here; a later change to TraceOutput.versionNumber does not affect this
		// instance.
		isVersion5Plus = 5.0 <= TraceOutput.versionNumber;
	}

	/**
	 * Static bridge that the handshake thread calls; the caller must hold lock, since
	 * finishHandshake ends in notifyAll.
	 */
	public static void finishHandshakeFor(SslConnection connection, CodedException existing, boolean[] status)
    {
		connection.finishHandshake(existing, status);
	}

	public void fireSSLServerAuthentication(byte[] cert, String peerName, String peerIp, String peerHost, boolean[] status)
    {
		throw null;
	}

	public void fireSSLStatus(String status)
    {
		throw null;
	}

    /** What a later connection needs to resume this one's session (setPeer takes it back). */
    public Object getLockObject()
    {
        return config;
    }

    public Hashtable getSessionProperties()
    {
        return sessionProperties;
    }

	public void performHandshake(boolean throwOnFailure)
    {
		// One flag shared by both finishing paths and the wait loop; finishHandshake sets it once
		// and ignores any later call.
		boolean[] status = { false };
		fireSSLStatus(StringTable.joinThreeAlt(569, 28, 88));
		if (parentConnection != null)
        {
			// With a parent connection the handshake runs on a new thread and this method goes on
			// at once; the result arrives later through finishHandshake.
			new Thread()
            {
				public void run()
                {
					try
                    {
						SslConnection.this.sslSocket.startHandshake();
						synchronized (SslConnection.this.lock)
                        {
							finishHandshakeFor(SslConnection.this, null, status);
                        }
					}
                    catch (IOException e)
                    {
						synchronized (SslConnection.this.lock)
                        {
							String errorMessage = StringTable.joinThreeAlt(597, 38, 101) + e.getMessage() + ".";
							// A failure becomes code 13003 with the I/O message appended and goes
							// through the same finish step as success.
							CodedException error = new CodedException(13003, errorMessage);
							finishHandshakeFor(SslConnection.this, error, status);
                        }
					}
				}
			}.start();
		}
        else
        {
			try
            {
				sslSocket.startHandshake();
				synchronized (lock)
                {
					finishHandshake(null, status);
                }
			}
            catch (IOException e)
            {
				synchronized (lock)
                {
					String errorMessage = StringTable.joinThreeAlt(635, 38, 0) + e.getMessage() + ".";
					finishHandshake(new CodedException(13003, errorMessage), status);
                }
			}
		}
		// In the threaded case this may run before the thread has finished, so it only catches an
		// error already stored, such as one left by connect.
		throwPendingError();
		// Passing false returns here without waiting, so with a parent connection the outcome is
		// known only later.
		if (!throwOnFailure)
        {
			return;
        }
		// Loops under lock until finishHandshake sets status[0], rethrowing any stored error on
		// each pass; lock.wait releases lock so the finishing code can enter, and notifyAll or the
		// 100 ms timeout wakes it.
		synchronized (lock)
        {
			while (true)
            {
				throwPendingError();
				if (status[0])
					break;
				if (parentConnection != null)
                {
					// With a parent connection the pause comes from its sleepRemaining instead of
					// lock.wait.
					parentConnection.sleepRemaining();
					continue;
				}
				try
                {
					// An interrupt is swallowed and the loop simply keeps waiting.
					lock.wait(100L);
				}
                catch (InterruptedException ignored)
                {
				}
			}
        }
		fireSSLStatus(StringTable.joinThreeAlt(673, 29, 46));
	}

	/**
	 * Layers a JSSE SSLSocket over socketIn (closing socketIn with it when autoClose); verifyHost
	 * checks the server's name against endpoint. A failure is left in pendingError.
	 */
	public void connect(Socket socketIn, String endpoint, boolean verifyHost, Object sslTbs, boolean autoClose)
    {
		try
        {
			// An existing, enabled config is kept so its factory's session cache can resume an
			// earlier session; otherwise a fresh one is made.
			if (config == null || !config.enabled)
				config = newConfig();
			// protocolFlags selects protocols by SUPPORTED_PROTOCOLS, whose names are hidden strings
			// that no JSSE name equals: mask 0 keeps the platform's protocols.
			sslSocket = (SSLSocket) new ProtocolFilterSocketFactory(null, 0, config.socketFactory).createSocket(socketIn, endpoint, socketIn.getPort(), autoClose);
			if (verifyHost)
            {
				SSLParameters parameters = sslSocket.getSSLParameters();
				// JSSE then checks the server certificate's name against endpoint during the
				// handshake and fails it on a mismatch.
				parameters.setEndpointIdentificationAlgorithm("HTTPS");
				sslSocket.setSSLParameters(parameters);
            }
			// Reached only on success, so a failed connect leaves the previous remoteHost in
			// place.
			remoteHost = endpoint;
        }
        catch (Exception e)
        {
			// Nothing is thrown here: the failure, code 13002, waits in pendingError until
			// throwPendingError runs.
			setPendingException(new CodedException(e, 13002, CodedException.messageOf(e)));
        }
	}

	/** A TLS context whose trust decision goes through handleServerAuthentication. */
	public SslConfig newConfig() throws Exception
    {
		KeyStore store = null;
		// An empty trustStore leaves store null, and the trust manager factory then falls back to
		// the platform's default trust.
		if (!Codec.isNullOrEmpty(trustStore))
        {
			store = KeyStore.getInstance(KeyStore.getDefaultType());
			try (FileInputStream in = new FileInputStream(trustStore))
            {
				store.load(in, null);
            }
        }
		X509TrustManager decision = new ServerTrust(store)
        {
			public void decide(byte[] certificate, String subject, String issuer, String status, boolean[] accept)
            {
				handleServerAuthentication(certificate, subject, issuer, status, accept);
            }
        };
		SSLContext context = SSLContext.getInstance("TLS");
		// Only the trust side is customised: key managers are null and the default SecureRandom is
		// used.
		context.init(null, new TrustManager[] { decision }, null);
		SslConfig made = new SslConfig();
		made.socketFactory = context.getSocketFactory();
		made.algorithms = clientCertificate;
		// Marked enabled so the next connect reuses it instead of building another.
		made.enabled = true;
		return made;
	}

	/**
	 * Trust as the platform's trust managers over store (null: the platform's own) judge it, handed
	 * to decide: accept[0] starts with their verdict and decide may change it.
	 */
	public abstract static class ServerTrust implements X509TrustManager
    {
		final X509TrustManager platform;

		public ServerTrust(KeyStore store) throws Exception
        {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init(store);
			// The first trust manager the factory returns is used alone.
			platform = (X509TrustManager) factory.getTrustManagers()[0];
        }

		public abstract void decide(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
			platform.checkClientTrusted(chain, authType);
        }

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
			// accept starts true and is cleared only by a platform failure, whose message becomes
			// status; on success status stays empty.
			boolean[] accept = { true };
			String status = "";
			try
            {
				platform.checkServerTrusted(chain, authType);
            }
            catch (CertificateException e)
            {
				accept[0] = false;
				status = e.getMessage();
            }
			// Only the leaf certificate, chain[0], is handed on, as its encoded bytes with subject
			// and issuer names.
			decide(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
					chain[0].getIssuerX500Principal().getName(), status, accept);
			// If decide leaves accept false the chain is rejected with the status text, which is
			// empty when the platform had passed it.
			if (!accept[0])
				throw new CertificateException(status);
        }

		public X509Certificate[] getAcceptedIssuers()
        {
			return platform.getAcceptedIssuers();
        }
	}

	public void abortConnection(CodedException existing, Object socket, Object sslSocket)
    {
		throw null;
	}

	/** Drops the TLS context: the next connect makes a new one (new settings, no session to resume). */
	public void resetState()
    {
		config = null;
	}

	public final void finishHandshake(CodedException existing, boolean[] status)
    {
		// Reached from both success and error paths; the first call wins and any later one returns
		// at once.
		if (status[0])
        {
			return;
        }
		status[0] = true;
		if (existing == null)
        {
			// With no socket both status lines show null, and the parse below then fails inside
			// the try and is ignored.
			SSLSession session = sslSocket == null ? null : sslSocket.getSession();
			fireSSLStatus(StringTable.joinThreeAlt(214, 54, 45) + (session == null ? null : session.getCipherSuite()));
			fireSSLStatus(StringTable.joinThreeAlt(268, 22, 47) + (session == null ? null : session.getProtocol()));
			try
            {
				NumberFormatter info = NumberFormatter.parse(session.getCipherSuite(), Flags.useAlternateMode);
				String value = StringTable.joinThreeAlt(290, 37, 119) + session.getProtocol();
				// Bit sizes are keyBytes times 8, e.g. 16 key bytes are reported as 128.
				value += StringTable.joinThreeAlt(327, 9, 119) + info.cipherName + StringTable.joinThreeAlt(336, 18, 31) + info.keyBytes * 8;
				if (!info.isExportGrade())
                {
					value += StringTable.joinThreeAlt(354, 7, 95) + info.getMode();
					value += StringTable.joinThreeAlt(361, 16, 10) + Codec.encodeLong((long) info.getMacBits(), 4);
                }
				value += StringTable.joinThreeAlt(377, 15, 12) + info.getProtocolName() + StringTable.joinThreeAlt(392, 24, 79) + info.keyBytes;
				// Hashtable refuses null keys and values, so a null field throws here and the
				// catch skips the remaining entries and the summary.
				sessionProperties.put(StringTable.joinThreeAlt(416, 20, 67), session.getProtocol());
				sessionProperties.put(StringTable.joinThreeAlt(436, 19, 115), info.cipherName);
				sessionProperties.put(StringTable.joinThreeAlt(455, 24, 99), info.suite);
				sessionProperties.put(StringTable.joinThreeAlt(479, 20, 84), info.keyBytes * 8 + "");
				sessionProperties.put(StringTable.joinThreeAlt(499, 24, 122), info.getProtocolName());
				sessionProperties.put(StringTable.joinThreeAlt(523, 28, 99), info.keyBytes + "");
				fireSSLStatus(value);
            }
            catch (Exception ignored)
            {
            }
        }
		else
        {
			fireSSLStatus(StringTable.joinThreeAlt(551, 18, 7) + existing.getMessage());
			// Stored for throwPendingError and also copied to the parent, so that connection sees
			// the failure too.
			setPendingException(existing);
			if (parentConnection != null)
            {
				parentConnection.setPendingException(existing);
            }
		}
		// Both outcomes reach this cleanup and the wake-up.
		abortConnection(existing, socket, sslSocket);
		// The caller must hold lock, as both paths in performHandshake do; this wakes the wait
		// loop there.
		lock.notifyAll();
	}

	public void handleServerAuthentication(byte[] cert, String peerName, String peerIp, String peerHost, boolean[] status)
    {
		throw null;
	}

	public void throwPendingError()
    {
		// Cleared before it is thrown, so each stored error is thrown exactly once.
		if (pendingError != null)
        {
			fireSSLStatus(pendingError.getMessage());
			CodedException error = pendingError;
			pendingError = null;
			throw error;
		}
	}

	public boolean isSslSocket(Socket socket)
    {
		return socket instanceof SSLSocket;
	}

	public void applyCipherSuites(boolean enableDebugging)
    {
		String[] cipherSuites = cipherFilterList;
		// An empty filter list skips all selection, so an empty array is handed to the socket and
		// no suite is enabled.
		if (cipherSuites.length != 0)
        {
			if (!cipherSuites[0].equals("*"))
            {
				// A non-wildcard filter is used as given; with minKeyBits 0 no copy is made, so a
				// preferredCipherFirst swap below reorders cipherFilterList itself.
				cipherSuites = cipherFilterList;
            }
			else if (isVersion5Plus)
            {
				cipherSuites = sslSocket.getEnabledCipherSuites();
            }
			else
            {
				cipherSuites = sslSocket.getSupportedCipherSuites();
            }
			// Each suite's key size is read from its name: a suite without the marker counts as 0
			// bits, otherwise the algorithm sets a starting size that a later numeric token can
			// replace, and suites below minKeyBits are dropped.
			if (minKeyBits != 0)
            {
				Vector output = new Vector();
				for (int i = 0; i < cipherSuites.length; i++)
                {
					String suite = cipherSuites[i];
					String suiteUpper = suite.toUpperCase();
					int keyBits = 96;
					int startPos = suiteUpper.indexOf(StringTable.joinThreeAlt(47, 6, 96));
					if (startPos != -1)
                    {
						int algorithmPos = StringBuilderUtil.lengthOf(53, 6, 31, startPos);
						String algorithm = suiteUpper.substring(algorithmPos);
						int endPos;
						if (algorithm.startsWith(StringTable.joinThreeAlt(59, 12, 76)))
                        {
							endPos = StringBuilderUtil.lengthOf(71, 12, 18, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(83, 8, 22)))
                        {
							keyBits = 128;
							endPos = StringBuilderUtil.lengthOf(91, 8, 99, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(99, 7, 6)))
                        {
							keyBits = 0;
							endPos = StringBuilderUtil.lengthOf(106, 7, 83, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(113, 3, 92)))
                        {
							keyBits = 0;
							endPos = StringBuilderUtil.lengthOf(116, 3, 26, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(119, 9, 23)))
                        {
							keyBits = 40;
							endPos = StringBuilderUtil.lengthOf(128, 9, 39, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(137, 7, 107)))
                        {
							keyBits = 56;
							endPos = StringBuilderUtil.lengthOf(144, 7, 59, algorithmPos);
                        }
						else if (algorithm.startsWith(StringTable.joinThreeAlt(151, 12, 66)))
                        {
							keyBits = 168;
							endPos = StringBuilderUtil.lengthOf(163, 12, 107, algorithmPos);
                        }
						else
                        {
							keyBits = 0;
							endPos = -1;
                        }
						// the last numeric token after the algorithm name gives the key size
						StringTokenizer tokens = new StringTokenizer(suiteUpper.substring(endPos + 1), "_");
						while (tokens.hasMoreTokens())
                        {
							try
                            {
								keyBits = Integer.parseInt(tokens.nextToken());
                            }
                            catch (Exception ignored)
                            {
                            }
						}
                    }
					else
                    {
						keyBits = 0;
                    }
					if (keyBits >= minKeyBits)
                    {
						output.addElement(suite);
                    }
                }
				cipherSuites = (String[]) output.toArray(new String[output.size()]);
            }
        }
		if (preferredCipherFirst)
        {
			// Each matching suite found after the current front slot is swapped into that slot,
			// and the slot then advances by one.
			int swapIndex = 0;
			for (int i = 0; i < cipherSuites.length; i++)
            {
				if (cipherSuites[i].contains(StringTable.joinThreeAlt(175, 5, 90)) && swapIndex < i)
                {
					String temp = cipherSuites[swapIndex];
					cipherSuites[swapIndex] = cipherSuites[i];
					cipherSuites[i] = temp;
					swapIndex++;
                }
            }
        }
		// The final list is reported as one status line, entries joined with semicolons, before it
		// is applied.
		StringBuffer suitesList = new StringBuffer();
		for (int i = 0; i < cipherSuites.length; i++)
        {
			suitesList.append(cipherSuites[i]);
			if (i < cipherSuites.length - 1)
            {
				suitesList.append("; ");
            }
        }
		fireSSLStatus(StringTable.joinThreeAlt(180, 34, 89) + suitesList + "]");
		// Every name must be known to the socket; setEnabledCipherSuites rejects an unsupported
		// one with IllegalArgumentException.
		sslSocket.setEnabledCipherSuites(cipherSuites);
		sslSocket.setUseClientMode(enableDebugging);
	}

    public void setCipherFilter(String cipherFilter)
    {
		Vector suites = new Vector();
		// A null filter gives an empty list; StringTokenizer skips empty parts between semicolons,
		// but a part of only spaces is trimmed into an empty entry.
		StringTokenizer tokens = new StringTokenizer(Codec.nullToEmpty(cipherFilter), ";");
		while (tokens.hasMoreTokens())
        {
			final String trimmed = tokens.nextToken().trim();
			suites.addElement(trimmed);
        }
		cipherFilterList = (String[]) suites.toArray(new String[suites.size()]);
	}

    public String computeFingerprint(X509Certificate certChain)
    {
        try
        {
            // The certificate's DER encoding goes through Codec; any failure along the way yields
            // an empty string.
            return Codec.decodeDefault(Codec.encodeBytesWithFormat(certChain.getEncoded()));
        }
        catch (Exception e)
        {
            return "";
        }
    }

	/** Takes back what getLockObject gave, so the next connect can resume that session. */
	public void setPeer(Object socket)
    {
		// Anything else, null included, is ignored and the current config kept.
		if (socket instanceof SslConfig)
			config = (SslConfig) socket;
	}

	/** Forgets the negotiated session's details. */
	public void flushBuffers()
    {
		sessionProperties.clear();
		sessionInfo = "";
	}

	/** Ends the current session: it is not resumed by a later connect. */
	public void disconnect()
    {
		// With no socket nothing happens; otherwise the invalidated session is no longer offered
		// for resumption.
		if (sslSocket != null)
			sslSocket.getSession().invalidate();
	}
}
