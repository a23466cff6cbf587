/*
 * Drives a JSSE SSLEngine on behalf of a RecordCipher channel. startHandshake builds the engine
 * with a trust manager that defers certificate decisions to the listener. pump then loops: it runs
 * delegated tasks, wraps handshake output onto the socket through owner.writeChunk, and unwraps
 * the buffered socket bytes in netIn into plaintext for owner.onDataIn. Socket input arrives
 * through writeData, which appends to netIn before pumping, and outgoing application data goes
 * through writeRecord. handshakeState gates the flow: finished moves it to 3, handleFailure moves
 * it to 20, after which writeData ignores input.
 */
package app.text;

import java.nio.ByteBuffer;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;

import nts.CertificateChain;
import nts.RecordCipher;

/**
 * The TLS filter a channel (RecordCipher) writes through when the component's own engine is chosen
 * (Flags.isActive()). It hands the protocol on to JSSE's SSLEngine: bytes from the socket go in
 * with writeData, the plain text comes out to the channel's onDataIn; writeRecord and sendBlock
 * encrypt the application's bytes onto the socket. The end of the handshake (or its failure) is
 * reported to listener.handleClose; the server certificate is decided by listener.onServerAuth.
 */
public class TlsHandshake {
    /** Settings kept by the component; JSSE uses its own defaults, so these lists are "*" (all). */
    public static final String DEFAULT_CIPHERS = "*";
    public static final String DEFAULT_GROUPS = "*";
    public static final String DEFAULT_POINT_FORMATS = "*";
    public static final String DEFAULT_SIG_ALGS = "*";
    public static final String DEFAULT_SCHEMES = "*";

    public boolean isClient;
    public boolean isServer;
    public boolean useCrc;
    public boolean pendingFlush;
    public boolean checkRevocation;
    public boolean certificateRequired;
    public boolean secureRenegotiation;
    public boolean compressionEnabled;
    public boolean allowResume;
    public String cipherName;
    public String preferredCipherList;
    public String pointFormats;
    public String allowedCipherList;
    public String schemeList;
    public String alpnList;
    public String trustedHost;
    public String trustStore;
    public String serverName;
    public String cipherFilter;
    public String alertText = "";
    public byte[] payloadBytes;
    public int fragmentSize;
    public int maxFragmentLength;
    /** 0 new, 1 handshaking, 2 waiting for the peer to start, 3 done, 20 closed. */
    public int handshakeState;
    public ProxyConnection listener;
    public EntryWriter clientAuthHandler;
    public CertificateChain certificate;
    public SessionCache sessionCache;
    public CodedException lastAlert;
    public RecordCipher owner;
    public Hashtable properties = new Hashtable();
    public Object sessionBuffer;
    public Object pendingState;

    private SSLEngine engine;
    /**
     * Holds unconsumed socket bytes. It starts empty and is rebuilt on every writeData, so a
     * partial record left over carries into the next pump.
     */
    private ByteBuffer netIn = ByteBuffer.allocate(0);

    public TlsHandshake(boolean client, int flags) {
        this.isClient = client;
    }

    /** Cipher suite lists are passed on as given. */
    public static String validatePairs(String list) {
        return list;
    }

    public static String getDigestName(String list) {
        return list;
    }

    public static String validateNamedList(String list, boolean signatures) {
        return list;
    }

    public void startHandshake() throws Exception {
        // The trust manager routes the server's certificate to listener.onServerAuth, which
        // decides acceptance through the accept array. Key managers and the random source are
        // null, so JSSE's defaults apply.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new SslConnection.ServerTrust(null) {
            public void decide(byte[] certificate, String subject, String issuer, String status, boolean[] accept) {
                listener.onServerAuth(certificate, subject, issuer, status, accept);
            }
        } }, null);
        // With a serverName the engine gets a peer host and the owner's remote port; without one
        // it is created with no peer information.
        engine = Codec.isNullOrEmpty(serverName) ? context.createSSLEngine() : context.createSSLEngine(serverName, owner.remotePort);
        engine.setUseClientMode(isClient);
        // A filter of "*" or empty keeps JSSE's default suites. Otherwise the semicolon-separated
        // names replace them, so "A;B" becomes two entries.
        if (!"*".equals(cipherFilter) && !Codec.isNullOrEmpty(cipherFilter))
            engine.setEnabledCipherSuites(cipherFilter.split(";"));
        SSLParameters parameters = engine.getSSLParameters();
        engine.setSSLParameters(parameters);
        // State 1 must be set before pumping so that pump's NOT_HANDSHAKING check can call
        // finished.
        handshakeState = 1;
        engine.beginHandshake();
        // In client mode the first wrap writes the opening handshake record; pump returns once the
        // engine needs peer bytes.
        pump();
    }

    /** Bytes read from the socket. */
    public void writeData(byte[] data, int offset, int length) {
        // After a failure or close, further socket bytes are dropped.
        if (handshakeState == 20)
            return;
        // Concatenates the leftover bytes with the new ones. For example, 5 leftover plus 100 new
        // gives a 105-byte buffer, flipped for reading.
        ByteBuffer joined = ByteBuffer.allocate(netIn.remaining() + length);
        joined.put(netIn).put(data, offset, length).flip();
        netIn = joined;
        try {
            pump();
        } catch (Exception e) {
            // Engine errors are not thrown back to the socket reader; they are recorded and
            // reported through handleFailure.
            handleFailure(e);
        }
    }

    /** Application bytes to send. */
    public void writeRecord(byte[] data, int offset, int length, int mode) {
        try {
            ByteBuffer plain = ByteBuffer.wrap(data, offset, length);
            // Loops because each wrap emits at most one record, so a large write needs several
            // passes.
            do {
                int before = plain.position();
                wrap(plain);
                // No progress with data still left is an error unless the engine still wants to
                // wrap handshake data, in which case the loop tries again. This ends the loop when
                // the outbound side is closed.
                if (plain.hasRemaining() && plain.position() == before && (engine.isOutboundDone() || engine.getHandshakeStatus() != SSLEngineResult.HandshakeStatus.NEED_WRAP))
                    throw new SSLException("Application data cannot be sent in the current state");
            } while (plain.hasRemaining());
        } catch (SSLException e) {
            // Records the failure, then throws the resulting CodedException to the caller, unlike
            // writeData.
            handleFailure(e);
            throw lastAlert;
        }
    }

    public void sendBlock(byte[] data, int offset, int length, int mode) {
        writeRecord(data, offset, length, mode);
    }

    /** Sends a close_notify (level 1, description 0 is the only alert JSSE sends on request). */
    public void sendAlert(int level, int description) throws SSLException {
        // level and description are not read. closeOutbound makes the following wrap produce the
        // closing record, which wrap writes to the socket.
        engine.closeOutbound();
        wrap(ByteBuffer.allocate(0));
    }

    /**
     * Keeps the message text and wraps any non-coded exception with code 13003. The listener is
     * told only if the handshake had not reached state 3, and state 20 then blocks further input.
     */
    public void handleFailure(Exception e) {
        alertText = CodedException.messageOf(e);
        lastAlert = e instanceof CodedException ? (CodedException) e : new CodedException(e, 13003, alertText);
        if (handshakeState != 3 && listener != null)
            listener.handleClose(lastAlert);
        handshakeState = 20;
    }

    private void wrap(ByteBuffer plain) throws SSLException {
        // The output buffer is sized to the session's packet buffer size, enough for the record a
        // single wrap produces.
        ByteBuffer net = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        engine.wrap(plain, net);
        // Only non-empty output reaches the socket; writeChunk receives offset 0, the length, 1
        // and the length again.
        if (net.position() > 0)
            owner.writeChunk(net.array(), 0, net.position(), 1, net.position());
    }

    /** Runs the engine until it needs bytes from the peer. */
    private void pump() throws SSLException {
        // The loop exits only from the unwrap branch, when unwrap reports a non-OK status such as
        // BUFFER_UNDERFLOW or makes no progress.
        while (true) {
            SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
            // Checked before the status dispatch, so completion is announced on the first pass
            // after the handshake ends; finished ignores repeats.
            if (status == SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && handshakeState == 1)
                finished();
            if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                Runnable task;
                // Delegated tasks run synchronously on this thread until none remain.
                while ((task = engine.getDelegatedTask()) != null)
                    task.run();
            } else if (status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                wrap(ByteBuffer.allocate(0));
            } else {
                // A fresh buffer sized by the session's application buffer size receives each
                // unwrap's output.
                ByteBuffer plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
                SSLEngineResult result = engine.unwrap(netIn, plain);
                if (plain.position() > 0) {
                    byte[] data = new byte[plain.position()];
                    System.arraycopy(plain.array(), 0, data, 0, data.length);
                    // While a non-blocking owner has state5 equal to 2, delivery waits on the
                    // owner's lock in 100 ms steps.
                    while (!owner.blocking && owner.state5 == 2)
                        ChallengeHelper.sleepOn(owner.lock, 100);
                    owner.onDataIn(data, false);
                }
                // Stops on any non-OK status, or when nothing was consumed or produced, as with an
                // empty netIn.
                if (result.getStatus() != SSLEngineResult.Status.OK || (result.bytesConsumed() == 0 && result.bytesProduced() == 0))
                    break;
            }
        }
    }

    /**
     * Called from pump once the engine stops handshaking in state 1. It records the negotiated
     * suite and reports success as handleClose(null).
     */
    private void finished() {
        if (handshakeState == 3)
            return;
        handshakeState = 3;
        cipherName = engine.getSession().getCipherSuite();
        listener.handleClose(null);
    }
}
