/*
 * Manages one client TCP connection that may first negotiate through an HTTP, digest, NtlmSession
 * challenge-response, SOCKS4 or SOCKS5 proxy, and then optionally switch to TLS, either through an
 * SslConnection around an SSLSocket or through a TlsHandshake filter installed on the channel. A
 * RecordCipher channel owns the socket and calls back into this object. changeState starts a
 * connect or disconnect, and onConnectResult sends the first proxy request. receiveData then
 * routes proxy replies by proxyType to the matching handler, and every successful path ends in
 * connectSocket, which runs the TLS step and marks the connection connected through failWith.
 * connState, proxyStep, stateCode and the shared lock tie these steps together, and handlers
 * called off the owner thread are posted to the SslEventDispatcher while the caller waits.
 */
package app.text;

import nts.*;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.Socket;
import java.net.URI;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;

/**
 * Extends TraceOutput for timing, ownership and trace logging, and serves as the ProxyEventSink
 * and BaseListener that the channel, SslConnection and TlsHandshake report into; most state lives
 * in public fields.
 */
public class ProxyConnection extends TraceOutput implements ProxyEventSink, BaseListener {
    /**
     * Agent text appended to every proxy request line built in this class, both first requests and
     * the follow-up requests that answer a challenge.
     */
    public static final String PROXY_AGENT = StringTable2.joinInts2(0, 8, 127);
    /**
     * SOCKS5 reply texts indexed directly by the reply code byte: entry 0 (success) is empty and
     * codes 1 to 8 have text; handleProxyReply falls back to a generic message for any other code.
     */
    public static final String[] SOCKS5_ERRORS = {"", StringTable2.joinInts2(8, 29, 116), StringTable2.joinInts2(37, 34, 127), StringTable2.joinInts2(71, 20, 99), StringTable2.joinInts2(91, 17, 23), StringTable2.joinInts2(108, 19, 88), StringTable2.joinInts2(127, 12, 50), StringTable2.joinInts2(139, 22, 96), StringTable2.joinInts2(161, 27, 3)};
    /**
     * SOCKS4 reply texts indexed by the code minus 90, so 90 (granted) maps to the empty entry and
     * 91 to 93 map to the three texts; handleSocks4Reply catches the index error for other codes.
     */
    public static final String[] SOCKS4_ERRORS = {"", StringTable2.joinInts2(188, 27, 69), StringTable2.joinInts2(215, 77, 28), StringTable2.joinInts2(292, 81, 38)};
    public boolean secure;
    /**
     * 0 idle, 1 connecting, 2 connected, 3 disconnecting, as set by changeState and failWith;
     * several setters refuse to run unless this is 0 or 3.
     */
    public int connState = 0;
    /**
     * Step of the proxy negotiation in progress; its meaning depends on proxyType and is read by
     * handleProxyReply, dispatchData or handleHttpResponse.
     */
    public int proxyStep = 0;
    /**
     * 1 when the caller of changeState waits for the state change, 2 otherwise; error paths in
     * receiveData and onConnectResult reset connState to 0 only in phase 1, so that the waiting
     * loop can end.
     */
    public int connectPhase = 0;
    /**
     * Blocking mode the channel returns to once connected; setBlockingMode stores it and
     * connectSocket applies it.
     */
    public boolean blockingEnabled = true;
    /**
     * Delimiter handed to the channel when the connection completes in connectSocket, or at once
     * by setPendingPayload when already connected.
     */
    public byte[] pendingPayload;
    public int bufferSize;
    public int port;
    public String host;
    public int reportedPort;
    public String username;
    public String boundAddress;
    /**
     * Socket wrapper created in the constructor; its overridden callbacks drive this object's
     * state machine.
     */
    public RecordCipher channel;
    public String ntlmDomain;
    public NtlmSession ntlmSession;
    public boolean useNtlmV2;
    public boolean ntlmFlagA;
    public boolean ntlmFlagB;
    public int pendingCounter;
    public String sessionLabel;
    /**
     * Proxy host, port, type, credentials and flags. proxyType selects the negotiation: 0 none, 1
     * HTTP CONNECT, 2 and 10 SOCKS4, 3 SOCKS5, 4 and 5 NtlmSession challenge-response, 8 digest.
     * Its enabled flag is cleared in changeState when the target matches bypassList.
     */
    public ProxyConfig proxySettings;
    /**
     * Extra bytes written after the header block of every proxy request; set only while idle
     * through setPostPayload.
     */
    public byte[] requestBody;
    /**
     * Line mode and delimiter saved in onConnectResult before proxy negotiation changes them,
     * restored just before connectSocket.
     */
    public boolean savedLineMode;
    public byte[] savedDelimiter;
    public DigestChallenge digestChallenge;
    public String bypassList;
    /**
     * Accumulates proxy reply lines or body bytes during negotiation and, once connected, the data
     * collected for readResponse.
     */
    public ByteArrayBuilder responseBuffer;
    /**
     * Collects the status line of a proxyType 1 reply, or holds the challenge taken from the
     * proxy's headers for proxyType 4 and 5.
     */
    public ByteArrayBuilder headerBuffer;
    /**
     * Body or chunk length announced by the proxy; compared with bytesRead to tell when the
     * challenge response body has been consumed.
     */
    public int expectedLength;
    public int bytesRead;
    public boolean chunked;
    /**
     * Status line of a proxyType 1 reply without its trailing carriage return; null means it has
     * not been read yet.
     */
    public byte[] statusLine;
    /**
     * When set, the SOCKS5 request uses command 2 with an empty address, and the bound addresses
     * in the replies are recorded instead of connecting at once.
     */
    public boolean hostAsName;
    /**
     * Queue for events raised on a thread other than owner; the handlers fill its fields and
     * notifyAndWait blocks until it is dispatched.
     */
    public SslEventDispatcher eventDispatcher;
    public boolean dispatchEvents;
    public OutputStream outputStream;
    public boolean debugFlag;
    public boolean autoPauseOnSecure;
    public boolean reservedFlag;
    public boolean sslActive;
    /**
     * Seconds that, when positive, replace delay for connect waits, both in changeState and in the
     * TLS wait of connectSocket.
     */
    public int maxDelay;
    /**
     * Created lazily by ensureSslHandler and used for the SSLSocket path whenever isActive() is
     * false.
     */
    public SslConnection sslHandler;
    /**
     * Snapshot taken by resolveSocketError so that, with reuseSession, the next connectWithTimeout
     * hands the earlier SSL session and lock object back to the handler.
     */
    public Object savedSslSession;
    public Object savedPeerCert;
    public boolean hostnameVerify;
    public String peerPattern;
    /**
     * Maximum fragment length for the TlsHandshake path; on the SSLSocket path the value lives in
     * sslHandler.protocolFlags instead.
     */
    public int bufferLimit;
    public int fragmentSize;
    /**
     * Certificate most recently presented by the server, stored by fireSSLServerAuthentication; a
     * new NtlmSession on the TlsHandshake path takes it as channel binding input.
     */
    public CertificateChain serverCertificate;
    public Object storedSession;
    public String defaultCiphers;
    public String defaultGroups;
    public String alpnString;
    public String lastAlertText;
    public String clientInfo;
    public String trustStoreName;
    public boolean serverSideFlag;
    public boolean pendingFlushFlag;
    public boolean checkRevocation;
    public byte[] payloadBytes;
    public String defaultPointFormats;
    public String defaultSigAlgs;
    public String defaultSchemes;
    public String hostFilter;
    /**
     * Certificates a server may match to be accepted before sslListener is asked; an encoding
     * equal to CryptoUtil.ASTERISK accepts any server.
     */
    public CertificateChain acceptedCert;
    public CertificateChain fallbackCert;
    public CertificateChain clientCertificate;
    /**
     * 3 once the secure layer or a socket replacement is complete, 2 while the two-stage strategy
     * in connectSocket is switching, 0 otherwise; claim and resetSocket clear it.
     */
    public int stateCode;
    /**
     * Requested connect strategy, copied into activeStrategy by prepareConnect with 0 turned into
     * 1. Strategy 1 runs the TLS step at once, 2 first switches to CRLF line reading and runs it
     * on the second connectSocket call, and any other value connects without a TLS step.
     */
    public int connectStrategy;
    public int activeStrategy;
    public boolean clientMode;
    public boolean strictFlag;
    public boolean reuseSession;
    public boolean socketCompression;
    public boolean tlsCompression;
    public boolean acceptAllCerts;
    public boolean allowResume;
    /**
     * Receives SSL status and server authentication events after local handling; set in the
     * constructor when the first argument implements BaseListener.
     */
    public BaseListener sslListener;
    public boolean useCrc;
    public String serverName;
    /**
     * null while readResponse waits for data; receiveData fills it and wakes the waiting thread.
     * While it is non-null, incoming connected data goes to outputStream instead.
     */
    public String readResult;
    public String readCharset;
    /**
     * Set from the constructor's first argument and cast to ProtocolSession3 wherever it is used,
     * so it must be of that type.
     */
    public ConnectionListener connectionListener;
    public boolean sslSocketFlag;
    public boolean proxyEnabledFlag;
    public boolean secureOnly;
    public boolean passThrough;
    /**
     * With hasBytesLimit set, receiveData takes bytesLimit bytes from each block instead of the
     * block's length.
     */
    public boolean hasBytesLimit;
    public int bytesLimit;
    public String ntlmParam1;
    public String ntlmParam2;
    public boolean ntlmFlag;
    public String ntlmParam3;
    /**
     * Byte count at which readResponse completes without waiting for the end-of-block flag; 0
     * disables the limit.
     */
    public int readLimitValue;
    /**
     * A positive value makes receiveData regroup incoming data into pieces of exactly this many
     * bytes before forwardReceived.
     */
    public int pendingLimit;
    public ByteArrayBuilder overflowBuffer;
    public String charsetName;
    public String defaultText;
    public boolean extraFlag;

    /**
     * Fills the defaults, takes listeners from the first argument, and wraps the given socket,
     * possibly null, in a RecordCipher whose callbacks feed this object. An accepted socket
     * supplies host and port, so the instance reports its peer from the start.
     */
    public ProxyConnection(Object paramObject1, Socket paramSocket, Object paramObject2) {
        super(paramObject2);
        // One shared empty array is the initial value of every byte field.
        byte[] bs = Flags.EMPTY_BYTES;
        this.pendingPayload = bs;
        this.bufferSize = 2048;
        this.port = 0;
        this.host = "";
        this.reportedPort = 0;
        this.username = "";
        this.boundAddress = "";
        this.channel = null;
        this.ntlmDomain = "";
        this.ntlmSession = null;
        this.useNtlmV2 = true;
        this.ntlmFlagA = false;
        this.ntlmFlagB = false;
        this.pendingCounter = 0;
        this.sessionLabel = "";
        this.proxySettings = new ProxyConfig();
        this.requestBody = bs;
        this.savedLineMode = false;
        this.savedDelimiter = bs;
        this.digestChallenge = new DigestChallenge();
        this.bypassList = "";
        this.responseBuffer = new ByteArrayBuilder();
        this.headerBuffer = new ByteArrayBuilder();
        this.expectedLength = 0;
        this.bytesRead = 0;
        this.chunked = false;
        this.statusLine = bs;
        this.hostAsName = false;
        this.eventDispatcher = null;
        this.dispatchEvents = false;
        this.outputStream = null;
        this.debugFlag = true;
        this.autoPauseOnSecure = true;
        this.reservedFlag = false;
        this.sslActive = false;
        this.maxDelay = 0;
        this.sslHandler = null;
        this.savedSslSession = null;
        this.savedPeerCert = null;
        this.hostnameVerify = false;
        this.peerPattern = "*";
        this.bufferLimit = 4032;
        this.fragmentSize = 1024;
        this.serverCertificate = null;
        this.storedSession = null;
        this.defaultCiphers = TlsHandshake.DEFAULT_CIPHERS;
        this.defaultGroups = TlsHandshake.DEFAULT_GROUPS;
        this.alpnString = "";
        this.lastAlertText = "";
        this.clientInfo = "";
        this.trustStoreName = "";
        this.serverSideFlag = false;
        this.pendingFlushFlag = false;
        this.checkRevocation = false;
        this.payloadBytes = bs;
        this.defaultPointFormats = TlsHandshake.DEFAULT_POINT_FORMATS;
        this.defaultSigAlgs = TlsHandshake.DEFAULT_SIG_ALGS;
        this.defaultSchemes = TlsHandshake.DEFAULT_SCHEMES;
        this.hostFilter = "*";
        this.acceptedCert = null;
        this.fallbackCert = null;
        this.clientCertificate = null;
        this.stateCode = 0;
        this.connectStrategy = 3;
        this.activeStrategy = 3;
        this.clientMode = true;
        this.strictFlag = false;
        this.reuseSession = false;
        this.socketCompression = false;
        this.tlsCompression = true;
        this.acceptAllCerts = false;
        this.allowResume = true;
        this.sslListener = null;
        this.useCrc = true;
        this.serverName = "";
        this.readResult = "";
        this.readCharset = null;
        this.connectionListener = null;
        this.sslSocketFlag = true;
        this.proxyEnabledFlag = true;
        this.secureOnly = false;
        this.passThrough = false;
        this.hasBytesLimit = false;
        this.bytesLimit = 0;
        this.ntlmParam1 = "";
        this.ntlmParam2 = "";
        this.ntlmFlag = false;
        this.ntlmParam3 = "";
        this.readLimitValue = 0;
        this.pendingLimit = 0;
        this.overflowBuffer = new ByteArrayBuilder();
        this.charsetName = Codec.ISO_CHARSET;
        this.defaultText = CertUtil.longText;
        this.extraFlag = false;
        // The first argument may implement either listener type, both or neither; each cast
        // follows its matching instanceof check.
        if (paramObject1 instanceof ConnectionListener) {
            this.connectionListener = (ConnectionListener) paramObject1;
        }
        if (paramObject1 instanceof BaseListener) {
            this.sslListener = (BaseListener) paramObject1;
        }
        this.connectStrategy = 3;
        // Created before the channel, so channel callbacks arriving on other threads can already
        // post events.
        this.eventDispatcher = new SslEventDispatcher(this);
        this.channel = new RecordCipher(this, paramSocket, paramObject2) {
            // Runs when the socket closes: records the error, closes the trace log, and reports a
            // failed connect (connState 1) through failWith, or any other non-idle state through
            // handleError. A connect that failed without a recorded error is reported with code
            // 32000.
            @Override
            public void onDisconnect(CodedException error) {
                ProxyConnection connection = ProxyConnection.this;
                if (error != null) {
                    connection.setLastError((Exception) error);
                }
                connection.closeStream();
                connection.stateCode = 0;
                int state = connection.connState;
                if (state == 1) {
                    CodedException lastError = connection.lastError;
                    connection.failWith(lastError == null ? new CodedException(32000, StringTable2.joinInts2(4093, 31, 20)) : lastError);
                } else if (state != 0) {
                    connection.handleError(connection.lastError);
                }
                // The proxy settings are always unlocked here, so waitForData stops treating the
                // proxy as busy.
                ProxyConfig config = connection.proxySettings;
                if (config != null) {
                    config.locked = false;
                }
            }

            @Override
            public void onBytes(int i, byte[] data) {
                ProxyConnection.this.onRawBytes(i, data);
            }

            // Errors are recorded only while connected (connState 2); in every other state this
            // callback ignores them.
            @Override
            public void onError(CodedException error) {
                ProxyConnection connection = ProxyConnection.this;
                if (connection.connState == 2) {
                    connection.setLastError(error);
                }
            }

            @Override
            public void onDataIn(byte[] bArr, boolean z) {
                ProxyConnection.this.receiveData(bArr, z);
            }

            @Override
            public void onWriteBlocked() {
                ProxyConnection.this.onWriteBlocked();
            }

            // Fires fireConnected when writes become possible: with strategy 1 only once stateCode
            // is 3, otherwise whenever connState is 2. Example: strategy 1 with connState 2 but
            // stateCode 0 fires nothing.
            @Override
            public void onWriteAvailable() {
                ProxyConnection connection = ProxyConnection.this;
                boolean z = false;
                boolean connected = connection.connState == 2;
                if (connection.connectStrategy == 1) {
                    if (connection.stateCode == 3) {
                        z = true;
                    }
                } else {
                    z = connected;
                }
                if (z) {
                    connection.fireConnected();
                }
            }

            // A null error means the socket connected: onReset runs first, then
            // onConnectResult(null) starts proxy negotiation or the final connect step. A non-null
            // error goes straight to onConnectResult, which fails the connect.
            @Override
            public void onException(CodedException error) {
                if (error == null) {
                    ProxyConnection connection = ProxyConnection.this;
                    Socket socket = connection.channel.socket;
                    connection.onReset();
                }
                ProxyConnection.this.onConnectResult(error);
            }
        };
        // With an open socket, host and port come from its remote end.
        if (paramSocket != null) {
            this.host = paramSocket.getInetAddress().getHostAddress();
            this.port = paramSocket.getPort();
        }
    }

    /**
     * Returns at once for a pattern of "*" in any case after trimming. Otherwise each
     * ';'-separated entry is compared with Flags.useAlternateMode through NumberFormatter.compare,
     * and when paramBoolean is true an entry comparing at or below it raises error 202 naming that
     * entry. connectWithTimeout calls this with peerPattern before building a TlsHandshake.
     */
    public static void checkAllowedHosts(boolean paramBoolean, String paramString) {
        if (Codec.equalsIgnoreCaseText(paramString.trim(), "*")) {
            return;
        }
        String[] arrayOfString2 = Codec.splitTokens(paramString, ";", true);
        for (int i = 0; i < arrayOfString2.length; i++) {
            if (paramBoolean && NumberFormatter.compare(arrayOfString2[i], Flags.useAlternateMode) <= 0) {
                throw new CodedException(202, StringBuilderUtil.appendTwo(new StringBuilder().append(StringTable2.joinInts2(4319, 38, 4)), arrayOfString2[i], "."));
            }
        }
    }

    /**
     * Decides whether to accept the server certificate by writing paramArrayOfboolean[0]; off the
     * owner thread the call is posted as event 3 and waits. Otherwise acceptAllCerts accepts, else
     * acceptedCert and then fallbackCert are consulted while the flag is still false, each
     * accepting on the ASTERISK marker or on equal encodings. sslListener receives the same array
     * afterwards and so has the final say.
     */
    @Override
    public void fireSSLServerAuthentication(byte[] paramArrayOfbyte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfboolean) {
        if (owner != null && Thread.currentThread() != owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 3;
            dispatcher.certificateData = paramArrayOfbyte;
            dispatcher.certSubject = paramString1;
            dispatcher.certIssuer = paramString2;
            dispatcher.message = paramString3;
            dispatcher.accept = paramArrayOfboolean;
            notifyAndWait();
            return;
        }
        byte[] arrayOfByte;
        CertificateChain certificateChain = this.acceptedCert;
        CertificateChain certificateChain1 = new CertificateChain(paramArrayOfbyte);
        if (this.acceptAllCerts) {
            paramArrayOfboolean[0] = true;
        } else if (certificateChain != null) {
            arrayOfByte = certificateChain.getEncodedData();
            // A flag already true on entry is kept, and an empty encoding leaves the flag as it
            // was.
            if (!paramArrayOfboolean[0] && arrayOfByte.length > 0) {
                if (Codec.bytesEqual(arrayOfByte, CryptoUtil.ASTERISK)) {
                    paramArrayOfboolean[0] = true;
                } else {
                    paramArrayOfboolean[0] = Codec.sameContentText(arrayOfByte, certificateChain1.getEncodedData());
                }
            }
        }
        if (!paramArrayOfboolean[0] && this.fallbackCert != null) {
            arrayOfByte = this.fallbackCert.getEncodedData();
            if (arrayOfByte.length > 0) {
                if (Codec.bytesEqual(arrayOfByte, CryptoUtil.ASTERISK)) {
                    paramArrayOfboolean[0] = true;
                } else {
                    paramArrayOfboolean[0] = Codec.sameContentText(arrayOfByte, certificateChain1.getEncodedData());
                }
            }
        }
        // Stored whether or not it was accepted.
        this.serverCertificate = certificateChain1;
        if (this.sslListener != null) {
            this.sslListener.fireSSLServerAuthentication(paramArrayOfbyte, paramString1, paramString2, paramString3, paramArrayOfboolean);
        }
    }

    /**
     * Posts event 2 when called off the owner thread; on the owner thread forwards the status text
     * to sslListener when one is set.
     */
    @Override
    public void fireSSLStatus(String paramString) {
        if (owner != null && Thread.currentThread() != owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 2;
            dispatcher.message = paramString;
            notifyAndWait();
            return;
        }
        if (this.sslListener != null) {
            this.sslListener.fireSSLStatus(paramString);
        }
    }

    public boolean isProxyEnabled() {
        return usesProxy();
    }

    /**
     * Resets the listener session once the connection is usable; connectionListener must be a
     * ProtocolSession3.
     */
    public final void fireConnected() {
        if (this.connectionListener != null) {
            ((ProtocolSession3) this.connectionListener).reset();
        }
    }

    /**
     * First request for proxyType 1: a request line naming host:port followed by PROXY_AGENT, an
     * optional line carrying proxySettings.authValue, the buildAuthHeader line, any requestBody,
     * and a closing CRLF. Example: host srv and port 8080 put srv:8080 in the request line.
     * handleProxyData reads the reply.
     */
    public final void sendHttpConnectRequest() {
        String str1 = StringBuilderUtil.appendTwo(new StringBuilder().append(StringTable2.joinInts2(2897, 8, 52)).append(this.host).append(":").append(this.port).append(" "), PROXY_AGENT, "\r\n");
        String str2 = this.proxySettings.authValue;
        if (str2.length() > 0) {
            str1 = StringBuilderUtil.newBuilder(str1).append(StringTable2.joinInts2(2905, 27, 49)).append(str2).append("\r\n").toString();
        }
        str1 = StringBuilderUtil.newBuilder(str1).append(buildAuthHeader()).toString();
        write(str1.toString().getBytes());
        if (this.requestBody.length > 0) {
            write(this.requestBody);
        }
        write(Flags.CRLF);
    }

    /**
     * Stores the value used as maximum fragment length. When both bits 0x1000 and 0x2000 are set,
     * e.g. 0x3400, bit 0x2 of wireStatus is set, otherwise, e.g. 0x1400, it is cleared. On the
     * SSLSocket path the value also becomes sslHandler.protocolFlags, creating the handler if
     * needed.
     */
    public void setBufferLimit(int paramInt) {
        // both bits 0x1000 and 0x2000 must be set
        if ((paramInt & 0x3000) == 12288) {
            this.wireStatus |= 0x2;
        } else {
            this.wireStatus &= ~2;
        }
        if (!isActive() && ensureSslHandler()) {
            this.sslHandler.protocolFlags = paramInt;
        }
        this.bufferLimit = paramInt;
    }

    /**
     * On the TlsHandshake path stateCode 3 alone means ready; on the SSLSocket path an SSLSocket
     * must exist as well.
     */
    public boolean isSecureReady() {
        if (isActive()) {
            return (this.stateCode == 3);
        }
        return (this.stateCode == 3 && this.sslHandler != null && this.sslHandler.sslSocket != null);
    }

    /**
     * First request for proxyType 4 and 5: computes the first NtlmSession message with an empty
     * challenge and sends a request carrying it after getProtocolLabel(), followed by the auth
     * header line and requestBody. proxyStep 1 makes handleHttpResponse expect the status line
     * next.
     */
    public final void sendHttpRequest() {
        String str2 = getProtocolLabel();
        ProxyConfig config = this.proxySettings;
        String str1 = computeNtlmHeader(str2, config.username, config.password, this.host, "");
        // The session exists here because computeNtlmHeader creates it on first use, which
        // getDebugLog requires.
        notifyStatus(2, getDebugLog(), StringTable2.joinInts2(2977, 4, 88));
        str2 = StringTable2.joinInts2(2981, 8, 83) +
                this.host + ":" + this.port + " " + PROXY_AGENT + "\r\n" +
                StringTable2.joinInts2(2989, 21, 21) + getProtocolLabel() + " " + str1 + "\r\n" +
                StringTable2.joinInts2(3010, 28, 3) + "\r\n" + buildAuthHeader() + "\r\n";
        write(str2.toString().getBytes());
        if (this.requestBody.length > 0)
            write(this.requestBody);
        this.proxyStep = 1;
    }

    /**
     * Applies the block size to the channel immediately as well as storing it for connectSocket.
     */
    public void setBufferSize(int paramInt) {
        synchronized (this.lock) {
            this.bufferSize = paramInt;
            this.channel.setBlockSize(paramInt);
            return;
        }
    }

    /**
     * The filter reaches sslHandler only on the SSLSocket path; the pattern is always kept for the
     * TlsHandshake path and for getCipherList.
     */
    public void setPeerPattern(String paramString) {
        if (!isActive() && ensureSslHandler())
            this.sslHandler.setCipherFilter(paramString);
        this.peerPattern = paramString;
    }

    /**
     * Stores the line-mode flag; with autoPauseOnSecure, enabling it also turns blocking off. The
     * channel's line mode changes now only when connected; otherwise connectSocket applies it.
     */
    public void setSecure(boolean paramBoolean) {
        synchronized (this.lock) {
            this.secure = paramBoolean;
            if (paramBoolean && this.autoPauseOnSecure)
                setBlockingMode(false);
            if (this.connState == 2)
                this.channel.setLineMode(paramBoolean);
            return;
        }
    }

    /**
     * Pops the previous owner thread from ownerStack, or clears owner when the stack is empty.
     * With no owner left, a pending posted event is dispatched right here so its poster stops
     * waiting.
     */
    public void restoreOwner() {
        if (this.ownerStack.size() > 0) {
            Vector vector = this.ownerStack;
            this.owner = (Thread) vector.elementAt(vector.size() - 1);
            Vector vector1 = this.ownerStack;
            vector1.removeElementAt(vector1.size() - 1);
        } else {
            this.owner = null;
        }
        if (this.owner == null)
            this.eventDispatcher.dispatchEvent();
    }

    public boolean isPassThrough() {
        return this.passThrough;
    }

    /**
     * Waits up to delay × interval milliseconds in 20 ms slices, e.g. delay 5 and interval 1000
     * allow 250 slices. It stops early once the connection is gone unless the proxy settings are
     * still locked, and the owner thread dispatches posted events after each slice.
     */
    public void waitForData() {
        int i = this.delay * this.interval;
        while (i > 0) {
            if (!isConnected()) {
                ProxyConfig config = this.proxySettings;
                if (config == null || !config.locked) {
                    return;
                }
            }
            synchronized (this.lock) {
                ChallengeHelper.sleepOn(this.lock, 20);
            }
            i -= 20;
            if (Thread.currentThread() == this.owner) {
                this.eventDispatcher.dispatchEvent();
            }
        }
    }

    /**
     * Final step of every connect path, after proxy negotiation or directly. The TLS wait uses
     * delay seconds when a timer runs, otherwise 20, and maxDelay overrides both. On success the
     * channel gets the remembered delimiter, block size, line mode and blocking mode,
     * failWith(null) marks the connection connected, and threads waiting on lock wake. Any failure
     * is recorded, reported through failWith, and the channel is disconnected.
     */
    public final void connectSocket() {
        stampLastUse();
        // An extra status message is reported when a proxy is in use.
        if (usesProxy())
            reportStatus(StringTable2.joinInts2(4357, 29, 49), null);
        reportStatus(StringTable2.joinInts2(4386, 32, 47), null);
        try {
            // Non-blocking while the secure layer is set up; blockingEnabled is restored at the
            // end.
            this.channel.setBlocking(false);
            int i = this.startTime != 0L ? this.delay : 20;
            if (getMaxDelay() > 0)
                i = getMaxDelay();
            boolean flag = true;
            if (this.activeStrategy == 1) {
                flag = connectWithTimeout(i);
            } else if (this.activeStrategy == 2) {
                // Strategy 2 runs over two calls: the first (stateCode 1) switches to blocking
                // CRLF line reading and returns without completing, the second (stateCode 2) runs
                // the TLS step. Any other stateCode completes without a TLS step.
                switch (this.stateCode) {
                    case 1:
                        this.stateCode = 2;
                        this.channel.setDelimiter(Flags.CRLF);
                        this.channel.setBlocking(true);
                        return;
                    case 2:
                        flag = connectWithTimeout(i);
                        break;
                }
            }
            // flag is false when the SSLSocket path ends with a channel socket other than the new
            // SSLSocket; then nothing more happens here.
            if (flag) {
                this.channel.setDelimiter(this.pendingPayload);
                this.channel.setBlockSize(this.bufferSize);
                this.channel.setLineMode(this.secure);
                failWith((CodedException) null);
                this.channel.setBlocking(this.blockingEnabled);
                this.lock.notifyAll();
            }
        } catch (Exception exc) {
            setLastError(exc);
            failWith(this.lastError);
            // The original error is already recorded, so an error from this disconnect is ignored.
            try {
                this.channel.disconnect(false, false);
            } catch (CodedException ignored) {
            }
        }
    }

    /**
     * Refused with error 212 while connecting or connected; the value takes effect through
     * prepareConnect at the next connect.
     */
    public void setConnectStrategy(int paramInt) {
        synchronized (this.lock) {
            if (this.connState == 1 || this.connState == 2)
                throw new CodedException(212, StringTable2.joinInts2(1809, 34, 91));
            if (paramInt != this.connectStrategy)
                this.connectStrategy = paramInt;
            return;
        }
    }

    /**
     * Requires ntlmSession to exist.
     */
    public String getDebugLog() {
        return this.ntlmSession.debugLog.toString();
    }

    /**
     * 0 until an SslConnection exists.
     */
    public int getMinKeyBits() {
        return (this.sslHandler != null) ? this.sslHandler.minKeyBits : 0;
    }

    public void setSslActive(boolean paramBoolean) {
        this.sslActive = paramBoolean;
    }

    /**
     * Proxy requests go straight to the channel through here, without the connected check that
     * sendData makes.
     */
    public void write(byte[] paramArrayOfbyte) {
        this.channel.write(paramArrayOfbyte);
    }

    /**
     * When the system proxy is enabled, parses its host string as ';'-separated entries of the
     * form prefix=host:port. An entry with the first prefix yields a type 3 proxy and one with the
     * second prefix a type 1 proxy; type 1 wins when both appear. Example: prefix=proxyhost:8080
     * gives host proxyhost and port 8080. A non-numeric port throws NumberFormatException.
     */
    public final void applyProxyProperties() {
        if (!ProxyConfig2.readSystemEnabled(this.proxyEnabledFlag))
            return;
        StringTokenizer stringTokenizer = new StringTokenizer(ProxyConfig2.readSystemHost(this.proxyEnabledFlag), ";");
        String str1 = "";
        String str2 = "";
        int i = -1;
        int b1 = -1;
        while (stringTokenizer.hasMoreTokens()) {
            String str = stringTokenizer.nextToken();
            // The host runs from after the first '=' to the first ':', so an entry needs both
            // characters to count.
            int j = str.indexOf("=");
            int b = str.indexOf(":");
            if (j > -1 && b > -1 && str.startsWith(StringTable2.joinInts2(2751, 6, 65))) {
                str2 = Codec.substringRange(str, j + 1, b);
                b1 = Integer.parseInt(str.substring(b + 1).trim());
                continue;
            }
            if (j > -1 && b > -1 && str.startsWith(StringTable2.joinInts2(2757, 6, 29))) {
                str1 = Codec.substringRange(str, j + 1, b);
                i = Integer.parseInt(str.substring(b + 1).trim());
            }
        }
        if (str1.length() > 0 && i > -1) {
            this.proxySettings.setProxyHost(str1);
            this.proxySettings.setPort(i);
            this.proxySettings.setProxyType(1);
        } else if (str2.length() > 0 && b1 > -1) {
            this.proxySettings.setProxyHost(str2);
            this.proxySettings.setPort(b1);
            this.proxySettings.setProxyType(3);
        }
    }

    public boolean isConnected() {
        return (this.connState == 2);
    }

    /**
     * Stores the time first and then calls setSoLingerEnabled with the flag unchanged, so that
     * call sees the new time.
     */
    public void setSoLingerTime(int paramInt) {
        synchronized (this.lock) {
            RecordCipher channel = this.channel;
            channel.soLingerTime = paramInt;
            channel.setSoLingerEnabled(channel.soLingerEnabled);
            return;
        }
    }

    public void setBypassList(String paramString) {
        this.bypassList = paramString;
    }

    public void setSoLinger(boolean paramBoolean) {
        synchronized (this.lock) {
            this.channel.setSoLingerEnabled(paramBoolean);
            return;
        }
    }

    /**
     * First request for proxyType 8: a request line naming host:port and PROXY_AGENT, a line
     * repeating host:port, three fixed header lines, the buildAuthHeader line and the blank line
     * ending the headers, then requestBody. proxyStep 1 makes dispatchData read the status line
     * next.
     */
    public final void sendHttpConnectHeaders() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(StringTable2.joinInts2(3038, 8, 121)).append(this.host).append(":").append(this.port).append(" ").append(PROXY_AGENT).append("\r\n").append(StringTable2.joinInts2(3046, 6, 20)).append(this.host).append(":").append(this.port).append("\r\n").append(StringTable2.joinInts2(3052, 17, 10)).append("\r\n").append(StringTable2.joinInts2(3069, 28, 30)).append("\r\n").append(StringTable2.joinInts2(3097, 16, 119)).append("\r\n");

        String str = buildAuthHeader();
        stringBuilder.append(str).append("\r\n");
        write(stringBuilder.toString().getBytes());
        if (this.requestBody.length > 0)
            write(this.requestBody);
        this.proxyStep = 1;
    }

    /**
     * On the SSLSocket path lists the handler's filter entries joined by "; ", so entries A and B
     * give "A; B", or "*" before a handler exists; on the TlsHandshake path returns peerPattern as
     * set.
     */
    public String getCipherList() {
        if (!isActive()) {
            SslConnection handler = this.sslHandler;
            if (handler != null) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int b = 0; b < handler.cipherFilterList.length; b++) {
                    stringBuffer.append(handler.cipherFilterList[b]);
                    if (b < handler.cipherFilterList.length - 1)
                        stringBuffer.append("; ");
                }
                return stringBuffer.toString();
            }
            return "*";
        }
        return this.peerPattern;
    }

    public boolean isBlocking() {
        return this.channel.blocking;
    }

    /**
     * Mirrors setBufferLimit: the handler's protocolFlags on the SSLSocket path, 4032 before a
     * handler exists, bufferLimit otherwise.
     */
    public int getBufferLimit() {
        if (!isActive()) {
            if (this.sslHandler != null)
                return this.sslHandler.protocolFlags;
            return 4032;
        }
        return this.bufferLimit;
    }

    /**
     * Adds idle disconnects to the base wait: when idleTimeout and lastUse are set and the
     * connection is up, it closes once lastUse + idleTimeout × interval has passed, e.g.
     * idleTimeout 30 and interval 1000 close 30000 ms after the last use. The finally block lets
     * the owner thread process posted events and rethrow a pending error even when the wait
     * throws.
     */
    @Override
    public void waitMillis(int paramInt) {
        try {
            super.waitMillis(paramInt);
            if (this.idleTimeout > 0 && this.lastUse > 0L && isConnected() && this.lastUse + this.idleTimeout * this.interval - System.currentTimeMillis() <= 0L)
                changeState(false, false);
        } finally {
            if (Thread.currentThread() == this.owner) {
                this.eventDispatcher.dispatchEvent();
                rethrowPending();
            }
        }
    }

    /**
     * Forwards to the listener session's onWarning; handleError uses it to announce the end of a
     * connection.
     */
    public void notifyWarning(int paramInt, String paramString) {
        if (this.connectionListener != null)
            ((ProtocolSession3) this.connectionListener).onWarning(paramInt, paramString);
    }

    /**
     * Reports that the connection ended; off the owner thread it is posted as event 5. Otherwise
     * it resets stateCode and connState to 0, unlocks the proxy settings, reports status, and
     * sends a warning with the error's code and message, or code 0 and "OK" when paramError is
     * null.
     */
    public void handleError(CodedException paramError) {
        if (this.owner != null && Thread.currentThread() != this.owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 5;
            dispatcher.error = paramError;
            notifyAndWait();
            return;
        }
        int i = 0;
        this.stateCode = 0;
        this.connState = 0;
        if (this.proxySettings != null)
            this.proxySettings.locked = false;
        reportStatus(StringTable2.joinInts2(4553, 25, 0), paramError);
        String str;
        if (paramError != null) {
            i = paramError.code;
            str = paramError.getMessage();
        } else {
            str = "OK";
        }
        notifyWarning(i, str);
    }

    /**
     * Called with raw bytes during proxy negotiation; does nothing in this class.
     */
    public void handleData(byte[] paramArrayOfbyte) {
    }

    /**
     * Digest negotiation for proxyType 8, fed one line or block at a time by receiveData. Step 1
     * reads the status line, 2 the headers, 3 the body, 7 a chunk size line, 4 sends the request
     * answering the challenge, 5 reads the final status, and 6 means done. In line mode a partial
     * line only accumulates until the final flag completes it.
     */
    public final void dispatchData(byte[] paramArrayOfbyte, boolean paramBoolean) {
        if (this.responseBuffer.count == 0) {
            this.responseBuffer.replace(paramArrayOfbyte);
        } else {
            this.responseBuffer.appendBytes(paramArrayOfbyte);
        }
        if (!paramBoolean && this.channel.lineMode)
            return;
        switch (this.proxyStep) {
            case 1: {
                // The code sits between the first and second spaces: "HTTP/1.1 407 Auth required"
                // gives start 9, end 12, code "407" and reason "Auth required". A line without two
                // spaces makes substring throw.
                String str2 = this.responseBuffer.decodeString();
                int start = str2.indexOf(" ") + 1;
                int end = str2.indexOf(" ", start);
                String str3 = str2.substring(start, end);
                String str1 = str2.substring(end + 1);
                int code = Integer.parseInt(str3.trim());
                // Only 401, 407 or any 2xx continue; anything else disconnects, reports the status
                // line and throws 118.
                if (code != 401 && code != 407 && str3.charAt(0) != '2') {
                    changeState(false, false);
                    notifyError(118, str2);
                    throw new CodedException(118, StringTable2.joinInts2(3113, 84, 26) + code + " " + str1);
                }
                this.responseBuffer.resetBuffer();
                // A 2xx needs no authentication and completes the connect at once; otherwise the
                // challenge headers are read next.
                if (str3.charAt(0) != '2') {
                    this.proxyStep = 2;
                } else {
                    this.proxyStep = 6;
                    this.channel.setLineMode(this.savedLineMode);
                    this.channel.setDelimiter(this.savedDelimiter);
                    connectSocket();
                }
                break;
            }
            case 2: {
                String str2 = this.responseBuffer.decodeString();
                // The empty line ends the headers: a chunked body reads a size line next (step 7),
                // any other switches to raw reads (step 3).
                if (str2.length() == 0) {
                    if (this.chunked) {
                        this.proxyStep = 7;
                        break;
                    }
                    this.proxyStep = 3;
                    this.channel.setLineMode(false);
                    this.channel.setDelimiter(Flags.EMPTY_BYTES);
                    // no body to wait for: answer the challenge now
                    if (this.expectedLength == 0) {
                        // The recursive call with an empty final block enters step 3, where
                        // bytesRead is not below an expectedLength of 0, so it falls into step 4
                        // at once.
                        dispatchData(Flags.EMPTY_BYTES, true);
                        break;
                    }
                }
                // Each header is split into name and value through ChallengeHelper; one name
                // supplies the decimal body length, one passes a value starting with the expected
                // scheme to digestChallenge.parse, and one marks a chunked body when its value
                // matches.
                String str4 = ChallengeHelper.stripPrefix(str2);
                String str1 = ChallengeHelper.getScheme(str2);
                if (str4.equalsIgnoreCase(StringTable2.joinInts2(3197, 14, 110))) {
                    this.expectedLength = Integer.parseInt(str1.trim());
                    this.bytesRead = 0;
                    this.chunked = false;
                } else if (str4.equalsIgnoreCase(StringTable2.joinInts2(3211, 18, 76))) {
                    if (str1.toLowerCase().trim().startsWith(StringTable2.joinInts2(3229, 6, 39)))
                        this.digestChallenge.parse(str1);
                } else if (str4.equalsIgnoreCase(StringTable2.joinInts2(3235, 17, 14)) &&
                        str1.length() > 0 &&
                        str1.equalsIgnoreCase(StringTable2.joinInts2(3252, 7, 123))) {
                    this.chunked = true;
                }
                break;
            }
            case 3: {
                // Body bytes are only counted, never kept. Without chunking, step 4 starts once
                // bytesRead reaches expectedLength; a length of 120 delivered as 100 and 20 bytes
                // moves on with the second block.
                this.bytesRead += paramArrayOfbyte.length;
                if (!this.chunked && this.bytesRead < this.expectedLength)
                    break;
                // Within a chunk, a block that leaves it incomplete adds 2 to the count; once
                // complete, step 7 reads the next size line. Example: size 10 with blocks of 6 and
                // 5: 6 becomes 8, then 13 reaches 10.
                if (this.chunked) {
                    if (this.bytesRead < this.expectedLength) {
                        this.bytesRead += 2;
                        break;
                    }
                    this.proxyStep = 7;
                    break;
                }
                this.proxyStep = 4;
            }
            // body complete: answer the digest challenge
            case 4: {
                // Credentials, request method and URI go into the parsed challenge, and
                // buildHeader produces the value for the repeated request. This case is entered by
                // falling through from step 3, or on the next block after step 7 read a zero size.
                this.digestChallenge.setMethodAndUri(this.proxySettings.username, this.proxySettings.password);
                this.digestChallenge.setEntity(StringTable2.joinInts2(3291, 7, 67),
                        this.proxySettings.digestUri, Flags.EMPTY_BYTES);
                String str2 = this.digestChallenge.buildHeader();
                // The repeated request keeps the shape of the first one and adds the digest value
                // on its own line before the auth header line and the blank line.
                String str3 = StringTable2.joinInts2(3298, 8, 126) + this.host + ":" + this.port + " " + PROXY_AGENT + "\r\n" + StringTable2.joinInts2(3306, 17, 101) + "\r\n" + StringTable2.joinInts2(3323, 28, 72) + "\r\n" + StringTable2.joinInts2(3351, 16, 73) + "\r\n" + StringTable2.joinInts2(3367, 21, 54) + str2 + "\r\n" + buildAuthHeader() + "\r\n";
                write(str3.getBytes());
                this.proxyStep = 5;
                break;
            }
            case 5: {
                // Same status-line split as step 1; only a 2xx continues, anything else
                // disconnects, reports the header buffer and throws 118.
                String response = this.responseBuffer.decodeString();
                int start = response.indexOf(" ") + 1;
                int end = response.indexOf(" ", start);
                String code = response.substring(start, end);
                String reason = response.substring(end + 1);
                if (code.charAt(0) != '2') {
                    changeState(false, false);
                    notifyError(118, this.headerBuffer.decodeString());
                    throw new UcdeGuard(118, StringTable2.joinInts2(3388, 93, 35) + code + " " + reason).error;
                }
                this.responseBuffer.resetBuffer();
                this.proxyStep = 6;
                // The framing saved before negotiation is restored before the connect completes.
                this.channel.setLineMode(this.savedLineMode);
                this.channel.setDelimiter(this.savedDelimiter);
                connectSocket();
                break;
            }
            case 7:
                try {
                    // The size line is hexadecimal: "1a" gives 26. Size 0 is the last chunk, which
                    // switches to raw reads and moves to step 4; a size that does not parse
                    // becomes error 118.
                    int size = this.expectedLength = Integer.parseInt(this.responseBuffer.decodeString().trim(), 16);
                    this.bytesRead = 0;
                    if (size == 0) {
                        this.channel.setLineMode(false);
                        this.channel.setDelimiter(Flags.EMPTY_BYTES);
                        this.proxyStep = 4;
                        break;
                    }
                    this.proxyStep = 3;
                } catch (Exception e) {
                    throw new CodedException(118, StringTable2.joinInts2(3259, 32, 3) + CodedException.messageOf(e));
                }
                break;
            default:
                break;
        }
        // Every path that breaks out of the switch leaves the buffer empty for the next line.
        this.responseBuffer.resetBuffer();
    }

    /**
     * Builds the next NtlmSession message as base64 text with line breaks removed. The session is
     * created once, with channel binding data from serverCertificate on the TlsHandshake path or
     * sslHandler.outBuffer otherwise; the reserved parameters and v2 flag are copied on every call
     * so later changes apply. realm carries the proxy's base64 challenge and is empty for the
     * first message. A null message yields ""; any exception becomes a CodedException with code 0.
     */
    public String computeNtlmHeader(String paramString1, String username, String password, String domain, String realm) {
        if (this.ntlmSession == null) {
            NtlmSession session = new NtlmSession(false, this.ntlmFlagA, this.ntlmFlagB);
            this.ntlmSession = session;
            session.secureOnly = this.secureOnly;
            session.channelBindingsValue =
                    isActive() ? this.serverCertificate :
                            ((this.sslHandler != null) ? this.sslHandler.outBuffer : null);
        }
        NtlmSession session = this.ntlmSession;
        session.reservedString1 = this.ntlmParam1;
        session.reservedString2 = this.ntlmParam2;
        session.reservedString3 = this.ntlmParam3;
        session.ignoredFlag = this.ntlmFlag;
        try {
            session.useNtlmv2 = this.useNtlmV2;
            byte[] arrayOfByte = Codec.decodeBase64(Codec.encodeDefault(realm));
            byte[] challenge = this.ntlmSession.generateResponse(paramString1, username, this.ntlmDomain, password, domain, arrayOfByte);
            if (challenge == null)
                return "";
            String header = Codec.decodeDefault(Codec.encodeBase64(challenge, 0, challenge.length, true));
            return header.replaceAll("\r\n", "");
        } catch (Exception e) {
            throw new CodedException(0, CodedException.messageOf(e));
        }
    }

    /**
     * Named configuration interface: each branch matches one key or two alias keys, returns the
     * current value as text when the token is bare, and otherwise parses and applies token.value.
     * Several writes go through setters that hold lock and refuse while a connection is active;
     * keys not matched here go to super.handleCommand.
     */
    @Override
    public String handleCommand(ParamToken token) {
        if (token.matches(StringTable2.joinInts2(373, 6, 69))) {
            if (token.bare)
                return this.ntlmDomain;
            this.ntlmDomain = token.value;
        } else if (token.matches(StringTable2.joinInts2(379, 14, 35))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.reuseAddress).toString();
            this.channel.reuseAddress = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(393, 9, 71))) {
            // The read returns getEffectiveUser, while the write goes through setUsername, which
            // also sets the channel's local host.
            if (token.bare)
                return getEffectiveUser();
            setUsername(token.value);
        } else if (token.matches(StringTable2.joinInts2(402, 9, 45))) {
            // The read returns getBoundPort, while the write calls setConnectTimeout, which sets
            // the channel's local port.
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getBoundPort()).toString();
            setConnectTimeout(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(411, 12, 77))) {
            if (token.bare)
                return Codec.bytesToString(this.requestBody);
            // The value's bytes in the platform default charset become the proxy request body.
            byte[] arrayOfByte = token.value.getBytes();
            setPostPayload(arrayOfByte, 0, (arrayOfByte == null) ? 0 : arrayOfByte.length);
        } else if (token.matches(StringTable2.joinInts2(423, 16, 109))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.hostAsName).toString();
            setHostAsName(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(439, 14, 29))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.secure).toString();
            setSecure(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(453, 10, 103))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.tcpNoDelay).toString();
            setTcpNoDelay(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(463, 12, 49))) {
            // The read reports the channel's receiveBufferSize; the write goes through
            // setLocalPort, which sets that size.
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.receiveBufferSize).toString();
            setLocalPort(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(475, 13, 8))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.sendBufferSize).toString();
            setSendBufferSize(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(488, 13, 108))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.bufferSize).toString();
            setBufferSize(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(501, 23, 36))) {
            if (token.bare)
                return new StringBuilder().append("").append(false).toString();
            token.getBoolValue();
            awaitLock();
        } else if (token.matches(StringTable2.joinInts2(524, 38, 22)) || token.matches(StringTable2.joinInts2(562, 32, 10))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.dispatchEvents).toString();
            this.dispatchEvents = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(594, 24, 51))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.traceFlag).toString();
            this.traceFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(618, 7, 88))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(isPreferIPv4()).toString();
            // The value "2" turns IPv4 preference off after parsing it as a number; any other
            // value is read as a boolean.
            if (token.value.trim().equals("2")) {
                token.parseIntValue();
                this.channel.preferIPv4 = false;
            } else {
                boolean bool = token.getBoolValue();
                this.channel.preferIPv4 = bool;
            }
        } else if (token.matches(StringTable2.joinInts2(625, 15, 7))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.maxBytesPerSecond).toString();
            setRateLimit(token.getLongValue());
        } else if (token.matches(StringTable2.joinInts2(640, 20, 95))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.proxyEnabledFlag).toString();
            this.proxyEnabledFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(660, 24, 7))) {
            if (token.bare)
                return this.defaultCiphers;
            this.defaultCiphers = TlsHandshake.validatePairs(token.value);
        } else if (token.matches(StringTable2.joinInts2(684, 13, 1))) {
            if (token.bare)
                return this.alpnString;
            this.alpnString = token.value;
        } else if (token.matches(StringTable2.joinInts2(697, 13, 30))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(Codec.encodeHexString(this.payloadBytes)).toString();
            this.payloadBytes = Codec.encodeStringTLV(token.value);
        } else if (token.matches(StringTable2.joinInts2(710, 15, 85))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.serverSideFlag).toString();
            this.serverSideFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(725, 19, 81))) {
            // Compression keeps one flag per path, chosen by isActive() for both read and write.
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(isActive() ?
                        this.tlsCompression :
                        this.socketCompression).toString();
            boolean bool = token.getBoolValue();
            if (isActive()) {
                this.tlsCompression = bool;
            } else {
                this.socketCompression = bool;
            }
        } else if (token.matches(StringTable2.joinInts2(744, 11, 115)) || token.matches(StringTable2.joinInts2(755, 18, 34))) {
            // A bare read returns the handler's protocol version, or
            // SslConnection.SSLPROTOCOL_PROPERTY before a handler exists. A write creates the
            // handler, maps null to "" and "*" to SSLPROTOCOL_PROPERTY, and disconnects the
            // handler only when the version changed.
            if (token.bare) {
                return (this.sslHandler != null) ? this.sslHandler.protocolVersion : SslConnection.SSLPROTOCOL_PROPERTY;
            }
            String str1 = token.value;
            if (ensureSslHandler()) {
                SslConnection handler = this.sslHandler;
                String str = handler.protocolVersion;
                if (str1 == null)
                    str1 = "";
                handler.protocolVersion = str1;
                if (str1.equals("*"))
                    handler.protocolVersion = SslConnection.SSLPROTOCOL_PROPERTY;
                if (!handler.protocolVersion.equals(str))
                    handler.disconnect();
            }
        } else if (token.matches(StringTable2.joinInts2(773, 24, 48))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append((this.sslHandler != null) ?
                        this.sslHandler.preferredCipherFirst : false).toString();
            boolean bool = token.getBoolValue();
            if (ensureSslHandler())
                this.sslHandler.preferredCipherFirst = bool;
        } else if (token.matches(StringTable2.joinInts2(797, 28, 28))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(isVersion5Plus()).toString();
            boolean bool = token.getBoolValue();
            if (ensureSslHandler())
                this.sslHandler.isVersion5Plus = bool;
        } else if (token.matches(StringTable2.joinInts2(825, 22, 121))) {
            if (token.bare)
                return getCipherList();
            setPeerPattern(token.value);
        } else if (token.matches(StringTable2.joinInts2(847, 15, 54))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.reuseSession).toString();
            this.reuseSession = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(862, 11, 125))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getEffectiveHost()).toString();
            setModeFromString(token.value);
        } else if (token.matches(StringTable2.joinInts2(873, 17, 43))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getMinKeyBits()).toString();
            setMinKeyBits(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(890, 19, 47))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getBufferLimit()).toString();
            setBufferLimit(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(909, 13, 127))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.clientMode).toString();
            this.clientMode = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(922, 21, 8))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.strictFlag).toString();
            this.strictFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(943, 19, 98))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.acceptAllCerts).toString();
            this.acceptAllCerts = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(962, 22, 7))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.allowResume).toString();
            this.allowResume = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(984, 18, 115))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.ntlmFlagB).toString();
            this.ntlmFlagB = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(1002, 18, 67))) {
            // Every proxy key recreates proxySettings when it is null, so its reads and writes
            // never meet null.
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.proxySettings.useSsl).toString();
            this.proxySettings.setUseSsl(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(1020, 12, 38))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.proxySettings.proxyType).toString();
            this.proxySettings.setProxyType(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(1032, 12, 38))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return this.proxySettings.proxyHost;
            this.proxySettings.setProxyHost(token.value);
        } else if (token.matches(StringTable2.joinInts2(1044, 12, 23))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.proxySettings.port).toString();
            this.proxySettings.setPort(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(1056, 12, 87))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return this.proxySettings.username;
            this.proxySettings.setUsername(token.value);
        } else if (token.matches(StringTable2.joinInts2(1068, 16, 115))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return this.proxySettings.password;
            this.proxySettings.setPassword(token.value);
        } else if (token.matches(StringTable2.joinInts2(1084, 21, 98))) {
            if (this.proxySettings == null)
                this.proxySettings = new ProxyConfig();
            if (token.bare)
                return this.proxySettings.authValue;
            this.proxySettings.setAuthValue(token.value);
        } else if (token.matches(StringTable2.joinInts2(1105, 24, 79))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.debugFlag).toString();
            this.debugFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(1129, 13, 44))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.ntlmFlagA).toString();
            this.ntlmFlagA = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(1142, 11, 37))) {
            if (token.bare)
                return this.sessionLabel;
            this.sessionLabel = token.value;
        } else if (token.matches(StringTable2.joinInts2(1153, 12, 92))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(this.channel.keepAlive).toString();
            setKeepAlive(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(1165, 13, 47))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getPriority()).toString();
            setPriority(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(1178, 17, 68))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getPendingCount()).toString();
            setPendingCount(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(1195, 10, 34))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(getSoLingerTime()).toString();
            setSoLingerTime(token.parseIntValue());
        } else if (token.matches(StringTable2.joinInts2(1205, 6, 123))) {
            if (token.bare)
                return StringBuilderUtil.newBuilder("").append(isSoLingerEnabled()).toString();
            setSoLinger(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(1211, 18, 91))) {
            if (token.isBare())
                return StringBuilderUtil.newBuilder("").append(this.useNtlmV2).toString();
            this.useNtlmV2 = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(1229, 9, 29))) {
            // The read returns isVersion5Plus2, which is secureOnly, the same flag the write sets.
            if (token.isBare())
                return StringBuilderUtil.newBuilder("").append(isVersion5Plus2()).toString();
            setSecureOnly(token.getBoolValue());
        } else if (token.matches(StringTable2.joinInts2(1238, 21, 7))) {
            if (token.isBare())
                return this.ntlmParam1;
            this.ntlmParam1 = token.getRawValue();
        } else if (token.matches(StringTable2.joinInts2(1259, 13, 47))) {
            if (token.isBare())
                return this.ntlmParam2;
            this.ntlmParam2 = token.getRawValue();
        } else if (token.matches(StringTable2.joinInts2(1272, 20, 43))) {
            if (token.isBare())
                return StringBuilderUtil.newBuilder("").append(this.ntlmFlag).toString();
            this.ntlmFlag = token.getBoolValue();
        } else if (token.matches(StringTable2.joinInts2(1292, 11, 22))) {
            if (token.isBare())
                return this.ntlmParam3;
            this.ntlmParam3 = token.getRawValue();
        } else if (!token.matches(StringTable2.joinInts2(1303, 11, 60)) && !token.matches(StringTable2.joinInts2(1314, 12, 81)) || !token.isBare()) {
            if (token.matches(StringTable2.joinInts2(1326, 17, 125))) {
                if (token.isBare())
                    return this.charsetName;
                this.charsetName = token.getRawValue();
            } else if (token.matches(StringTable2.joinInts2(1343, 17, 41))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(this.maxDelay).toString();
                this.maxDelay = token.parseIntValue();
            } else if (token.matches(StringTable2.joinInts2(1360, 15, 50))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(this.defaultText).toString();
                this.defaultText = token.getText();
            } else if (token.matches(StringTable2.joinInts2(1375, 24, 124))) {
                if (token.isBare())
                    return this.defaultPointFormats;
                this.defaultPointFormats = TlsHandshake.getDigestName(token.getRawValue());
            } else if (token.matches(StringTable2.joinInts2(1399, 19, 85))) {
                if (token.isBare())
                    return this.defaultSchemes;
                this.defaultSchemes = TlsHandshake.validateNamedList(token.getRawValue(), true);
            } else if (token.matches(StringTable2.joinInts2(1418, 20, 8))) {
                if (token.isBare())
                    return this.defaultSigAlgs;
                this.defaultSigAlgs = TlsHandshake.validateNamedList(token.getRawValue(), true);
            } else if (token.matches(StringTable2.joinInts2(1438, 20, 58))) {
                if (token.isBare())
                    return this.defaultGroups;
                this.defaultGroups = TlsHandshake.validateNamedList(token.getRawValue(), false);
            } else if (token.matches(StringTable2.joinInts2(1458, 13, 11))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(this.pendingFlushFlag).toString();
                this.pendingFlushFlag = token.getBoolValue();
            } else if (token.matches(StringTable2.joinInts2(1471, 19, 106))) {
                if (token.isBare())
                    return getBypassList();
                setBypassList(token.getText());
            } else if (token.matches(StringTable2.joinInts2(1490, 13, 87))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(isPassThrough()).toString();
                setPassThrough(token.getBoolValue());
            } else if (token.matches(StringTable2.joinInts2(1503, 16, 67))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(this.useCrc).toString();
                this.useCrc = token.getBoolValue();
            } else if (token.matches(StringTable2.joinInts2(1519, 22, 26))) {
                if (token.isBare())
                    return StringBuilderUtil.newBuilder("").append(this.hasBytesLimit).toString();
                this.hasBytesLimit = token.getBoolValue();
            } else if (token.matches(StringTable2.joinInts2(1541, 7, 70)) || token.matches(StringTable2.joinInts2(1548, 10, 92))) {
                if (token.isBare())
                    return this.clientInfo;
                this.clientInfo = token.getText();
            } else if (token.matches(StringTable2.joinInts2(1558, 16, 113))) {
                if (token.isBare())
                    return this.trustStoreName;
                this.trustStoreName = token.getText();
            } else if (token.matches(StringTable2.joinInts2(1574, 8, 31)) || token.matches(StringTable2.joinInts2(1582, 11, 122))) {
                if (token.isBare())
                    return "" + this.checkRevocation;
                this.checkRevocation = token.getBoolValue();
            } else if (token.matches(StringTable2.joinInts2(1593, 12, 87)) && token.isBare()) {
                return getRemoteHost();
            } else if (token.matches(StringTable2.joinInts2(1605, 24, 35))) {
                if (token.isBare())
                    return "" + isSslActive();
                setSslActive(token.getBoolValue());
            } else if (token.isBare() && (token
                    .matches(StringTable2.joinInts2(1629, 20, 86)) || token
                    .matches(StringTable2.joinInts2(1649, 19, 90)) || token
                    .matches(StringTable2.joinInts2(1668, 24, 85)) || token
                    .matches(StringTable2.joinInts2(1692, 20, 120)) || token
                    .matches(StringTable2.joinInts2(1712, 24, 1)) || token
                    .matches(StringTable2.joinInts2(1736, 28, 80)))) {
                // Six read-only keys look up session properties, from sslHandler on the SSLSocket
                // path and from the channel otherwise, returning "" when the key is absent or no
                // table exists.
                Hashtable hashtable = null;
                if (!isActive() && this.sslHandler != null)
                    hashtable = this.sslHandler.getSessionProperties();
                if (isActive() && this.channel != null)
                    hashtable = this.channel.getProperties();
                if (hashtable != null && hashtable.containsKey(token.getKey()))
                    return (String) ChallengeHelper.mapGet(hashtable, token.getKey());
                return "";
            } else {
                return super.handleCommand(token);
            }
        } else if (this.ntlmSession != null) {
            return this.ntlmSession.getLog();
        }
        return "";
    }

    /**
     * Reports an error code and text through the listener session's errorHandler when both exist.
     */
    @Override
    public void notifyError(int paramInt, String paramString) {
        if (this.connectionListener != null) {
            MessageListener reporter = ((ProtocolSession3) this.connectionListener).errorHandler;
            if (reporter != null)
                reporter.notifyError(paramInt, paramString);
        }
    }

    /**
     * Does nothing in this class; sendHttpRequest passes it the NtlmSession debug log.
     */
    public void notifyStatus(int paramInt, String paramString1, String paramString2) {
    }

    /**
     * Receives the channel's onBytes callback; does nothing in this class.
     */
    public void onRawBytes(int paramInt, byte[] paramArrayOfbyte) {
    }

    public void setRateLimit(long paramLong) {
        synchronized (this.lock) {
            this.channel.maxBytesPerSecond = paramLong;
            return;
        }
    }

    /**
     * The channel, when present, gets the same source.
     */
    @Override
    public void setSource(Object paramObject) {
        super.setSource(paramObject);
        Flags session = this.channel;
        if (session != null)
            session.setSource(paramObject);
    }

    /**
     * Forwards the text, code and description to the listener session's onMessage.
     */
    public void forwardMessage(String paramString1, int paramInt, String paramString2, String paramString3) {
        if (this.connectionListener != null)
            ((ProtocolSession3) this.connectionListener).onMessage(paramString1, paramInt, paramString2);
    }

    /**
     * Posted to the owner thread (event 7) only when dispatchEvents is set, unlike the other
     * handlers; otherwise reports on the calling thread with code 0 and "OK", or with the error's
     * code and message.
     */
    public void reportStatus(String paramString, CodedException paramError) {
        if (this.dispatchEvents && this.owner != null && Thread.currentThread() != this.owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 7;
            dispatcher.text = paramString;
            dispatcher.error = paramError;
            notifyAndWait();
            return;
        }
        if (paramError == null) {
            forwardMessage(paramString, 0, "OK", "");
        } else {
            forwardMessage(paramString, paramError.code, paramError.getMessage(), "");
        }
    }

    /**
     * Handles a socket replacement reported by the secure layer. Off the owner thread it is posted
     * as event 6, and after that wait the four-argument overload still runs on the calling thread.
     * Reports for a socket other than the channel's current one are ignored; otherwise a status
     * naming success or failure is reported first.
     */
    public void handleSocketError(CodedException paramError, Object paramObject1, Object paramObject2) {
        int j, k, m;
        if (this.owner != null && Thread.currentThread() != this.owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 6;
            dispatcher.error = paramError;
            dispatcher.currentSocket = paramObject1;
            dispatcher.replacementSocket = paramObject2;
            notifyAndWait();
            handleSocketError(paramError, paramObject1, paramObject2, false);
            return;
        }
        if (this.channel.socket != paramObject1)
            return;
        if (paramError != null) {
            setLastError((Exception) paramError);
            m = 4463;
            j = 22;
            k = 80;
        } else {
            m = 4485;
            j = 23;
            k = 113;
        }
        reportStatus(StringTable2.joinInts2(m, j, k), this.lastError);
        handleSocketError(paramError, paramObject1, paramObject2, false);
    }

    /**
     * Completes a socket switch when paramBoolean is false and the report concerns the channel's
     * current socket. A recorded error disconnects; a replacement socket becomes the channel's
     * socket and, without an error, is configured, flushed and given a 2000 ms read timeout.
     * failWith runs when connected or failing, and stateCode 3 ends the wait in
     * connectWithTimeout.
     */
    public void handleSocketError(CodedException paramError, Object paramObject1, Object paramObject2, boolean paramBoolean) {
        if (this.channel.socket != paramObject1)
            return;
        if (!paramBoolean) {
            if (this.lastError != null) {
                try {
                    changeState(false, false);
                } catch (CodedException ignored) {
                }
            }
            // A null replacement keeps the current socket.
            Socket socket = (Socket) paramObject2;
            if (socket != null)
                this.channel.setSocket(socket);
            if (this.lastError == null) {
                if (socket != null) {
                    this.channel.configureSocket(socket, false);
                    try {
                        this.channel.flush(false);
                        socket.setSoTimeout(2000);
                    } catch (Exception ex) {
                    }
                }
            } else {
                try {
                    changeState(false, false);
                } catch (CodedException ignored) {
                }
            }
            if (this.connState == 2 || paramError != null)
                failWith(paramError);
            this.stateCode = 3;
        }
    }

    /**
     * When the flag is set and the object is not detached, disconnects without waiting and drops
     * the event dispatcher; the channel is always closed before the base class handles the change.
     */
    @Override
    public void onFlagChanged(boolean paramBoolean) {
        if (paramBoolean && !this.detached) {
            try {
                changeState(false, false);
            } catch (Exception exception) {
            }
            this.eventDispatcher = null;
        }
        Flags session = this.channel;
        if (session != null)
            session.close();
        super.onFlagChanged(paramBoolean);
    }

    /**
     * The handler's stored plain socket takes precedence over the argument when one exists.
     */
    public void closeSocket(boolean paramBoolean, Socket socket) throws IOException {
        SSLSocket sSLSocket = (this.sslHandler != null) ? this.sslHandler.sslSocket : null;
        Socket socket2 = (this.sslHandler != null) ? this.sslHandler.socket : null;
        closeSockets(paramBoolean, sSLSocket, (socket2 != null) ? socket2 : socket);
    }

    /**
     * The SSL socket is closed only when isSecureReady, the plain socket only when paramBoolean is
     * false, and the handler forgets the plain socket if it was its own. resetSocket passes true
     * to close just the SSL layer.
     */
    public void closeSockets(boolean paramBoolean, Socket socket1, Socket socket2) throws IOException {
        if (socket1 != null && isSecureReady())
            socket1.close();
        if (socket2 != null && !paramBoolean) {
            socket2.close();
            if (this.sslHandler != null && socket2 == this.sslHandler.socket)
                this.sslHandler.socket = null;
        }
    }

    /**
     * Starts a connect (paramBoolean1 true) or disconnect (false), waiting for the state change
     * when paramBoolean2 is true. For a waiting connect with maxDelay set, delay is swapped for
     * maxDelay and restored in finally, with startTime too when autoFlush2 is set. A connect
     * resolves the proxy, picks proxy or target as the remote end and enters connState 1; a
     * disconnect enters 3, or only closes the channel when already idle.
     */
    public void changeState(boolean paramBoolean1, boolean paramBoolean2) {
        int b2;
        int j = this.delay;
        long l = this.startTime;
        if (paramBoolean1 && paramBoolean2) {
            if (this.maxDelay > 0) {
                this.delay = this.maxDelay;
                b2 = 1;
            } else {
                b2 = 0;
            }
            // claim starts the timer and clears stateCode; without a delay no timer runs.
            if (this.delay > 0)
                claim();
        } else {
            // A waiting disconnect with a delay set restarts the timer instead of claiming it.
            if (!paramBoolean1 && paramBoolean2 && j > 0)
                resetTimer();
            b2 = 0;
        }
        try {
            if (paramBoolean1) {
                prepareConnect();
                // With useSsl set and not yet connected, the default ProxySelector is asked about
                // two URIs for host:port, one per scheme string. An HTTP proxy for the first gives
                // type 1, a SOCKS proxy for the second gives type 3, a bypassed host gives type 0,
                // and otherwise the system proxy properties are parsed. A failing first lookup
                // leaves both results at NO_PROXY.
                if (!isConnected() && this.proxySettings != null && this.proxySettings.useSsl) {
                    Proxy proxy3 = Proxy.NO_PROXY;
                    Proxy proxy4;
                    try {
                        proxy4 = ProxySelector.getDefault().select(new URI(StringTable2.joinInts2(2740, 5, 84), null, this.host, this.port, null, null, null)).get(0);
                        try {
                            proxy3 = ProxySelector.getDefault().select(new URI(StringTable2.joinInts2(2745, 6, 99), null, this.host, this.port, null, null, null)).get(0);
                        } catch (Exception exception) {
                        }
                    } catch (Exception exception) {
                        proxy4 = proxy3;
                    }
                    if (proxy4.type() == Proxy.Type.HTTP) {
                        this.proxySettings.setProxyHost(((InetSocketAddress) proxy4.address()).getHostName());
                        this.proxySettings.setPort(((InetSocketAddress) proxy4.address()).getPort());
                        this.proxySettings.setProxyType(1);
                    } else if (proxy3.type() == Proxy.Type.SOCKS) {
                        this.proxySettings.setProxyHost(((InetSocketAddress) proxy3.address()).getHostName());
                        this.proxySettings.setPort(((InetSocketAddress) proxy3.address()).getPort());
                        this.proxySettings.setProxyType(3);
                    } else if (ProxyConfig2.isBypassed(this.host, this.port, null)) {
                        this.proxySettings.setProxyType(0);
                    } else {
                        applyProxyProperties();
                    }
                }
                // The bypass list is checked on every connect, so a matching host disables even a
                // configured proxy.
                boolean bool = ProxyConfig2.matchesHostRule(this.bypassList, this.host, this.port, null);
                if (this.proxySettings != null)
                    this.proxySettings.enabled = !bool;
                if (usesProxy()) {
                    this.channel.setRemoteHost(this.proxySettings.proxyHost);
                    this.channel.setRemotePort(this.proxySettings.port);
                } else {
                    this.channel.setRemoteHost(this.host);
                    this.channel.setRemotePort(this.port);
                }
                this.lastAlertText = "";
                this.connState = 1;
                this.proxyStep = 0;
                // Negotiation state from an earlier attempt is cleared before the channel starts
                // connecting.
                this.responseBuffer.resetBuffer();
                setLastError((Exception) null);
                this.channel.setBlocking(true);
            } else {
                if (this.connState == 0) {
                    this.channel.disconnect(false, false);
                    return;
                }
                this.connState = 3;
            }
            // Tells the error paths whether a caller waits for this operation.
            this.connectPhase = paramBoolean2 ? 1 : 2;
            // k holds 1 or 3; the loop below ends as soon as a callback moves connState elsewhere,
            // e.g. from 1 to 2 on success or to 0 on failure.
            int k = this.connState;
            try {
                // A failure to start resets connState to 0, so nothing waits on it.
                this.channel.disconnect(paramBoolean1, paramBoolean2);
            } catch (CodedException error) {
                this.connState = 0;
                throw error;
            }
            if (this.connectPhase == 1)
                while (k == this.connState) {
                    try {
                        sleepRemaining();
                    } catch (CodedException exception) {
                        // On a timeout or error while waiting, a connection that had already
                        // completed is reported through handleError before the channel is closed
                        // and the error rethrown.
                        boolean bool = (this.connState == 2);
                        this.connState = 0;
                        this.channel.disconnect(false, false);
                        if (bool)
                            handleError(exception);
                        throw exception;
                    }
                }
        } finally {
            if (b2 != 0) {
                this.delay = j;
                if (this.autoFlush2)
                    this.startTime = l;
            }
        }
    }

    /**
     * Writes a slice while connected and fails with 1117 otherwise; null data or a zero length
     * returns without the check. When a delay is configured and no timer runs, the write is timed,
     * and the timer state is cleared afterwards, restoring the previous owner when debug is set.
     */
    public void sendData(byte[] paramArrayOfbyte, int paramInt1, int paramInt2) {
        if (paramArrayOfbyte != null && paramInt2 != 0)
            synchronized (this.lock) {
                if (this.connState != 2)
                    throw new CodedException(1117, StringTable2.joinInts2(2809, 38, 47));
                int b = 0;
                if (this.delay > 0 && this.startTime == 0L) {
                    b = 1;
                }
                if (b != 0) {
                    claim();
                }
                try {
                    this.channel.write(paramArrayOfbyte, paramInt1, paramInt2);
                } finally {
                    if (b != 0) {
                        this.startTime = 0L;
                        if (this.debug)
                            restoreOwner();
                    }
                }
                return;
            }
    }

    /**
     * Sends paramInt2 bytes from paramInt1 in pieces of at most paramInt4, each with paramInt3,
     * through the TLS filter when installed or the channel directly. Example: 2500 bytes with
     * paramInt4 1024 go as 1024, 1024 and 452. paramInt4 must be positive for the loop to advance,
     * and the connection is rechecked before each piece.
     */
    public void sendSegments(byte[] paramArrayOfbyte, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
        synchronized (this.lock) {
            while (paramInt2 > 0) {
                if (this.connState != 2)
                    throw new CodedException(1117, StringTable2.joinInts2(2847, 38, 7));
                int j = (paramInt2 > paramInt4) ? paramInt4 : paramInt2;
                TlsHandshake filter = this.channel.filter;
                if (filter != null) {
                    filter.sendBlock(paramArrayOfbyte, paramInt1, j, paramInt3);
                } else {
                    this.channel.sendBlock(paramArrayOfbyte, paramInt1, j, paramInt3);
                }
                paramInt1 += j;
                paramInt2 -= j;
            }
            return;
        }
    }

    /**
     * Server authentication is handled only while connecting or connected, under lock; at other
     * times the accept flag stays as passed in.
     */
    public void onServerAuth(byte[] paramArrayOfbyte, String paramString1, String paramString2, String paramString3, boolean[] paramArrayOfboolean) {
        synchronized (this.lock) {
            if (this.connState == 1 || this.connState == 2)
                fireSSLServerAuthentication(paramArrayOfbyte, paramString1, paramString2, paramString3, paramArrayOfboolean);
            return;
        }
    }

    /**
     * Reassembles length-prefixed messages for the listener session, keeping partial data in
     * session.cache under the host:port of session.writer. Once four length bytes and that many
     * body bytes are present, copyFrom(4) goes to session.config.onMessage and the frame is
     * removed. Example: 00 00 00 03 followed by three bytes delivers a three-byte message. At most
     * one frame is delivered per call, and only when the length read is not negative.
     */
    public void forwardReceived(byte[] paramArrayOfbyte, boolean paramBoolean) {
        if (this.connectionListener != null) {
            ProtocolSession3 session = (ProtocolSession3) this.connectionListener;
            ProxyConnection proxyConnection = session.writer;
            String host = proxyConnection.host;
            int port = proxyConnection.port;
            String str = host + ":" + port;
            ByteArrayBuilder byteArrayBuilder;
            if (!session.cache.containsKey(str)) {
                byteArrayBuilder = new ByteArrayBuilder();
                session.cache.put(str, byteArrayBuilder);
            } else {
                byteArrayBuilder = (ByteArrayBuilder) session.cache.get(str);
            }
            byteArrayBuilder.appendBytes(paramArrayOfbyte);
            // 4-byte length prefix followed by the message body
            if (byteArrayBuilder.count < 4)
                return;
            int i = Codec.readUnsignedInt(byteArrayBuilder.toByteArray(), 0, 4);
            if (i >= 0 && byteArrayBuilder.count - 4 >= i) {
                session.config.onMessage(byteArrayBuilder.copyFrom(4), host, port);
                byteArrayBuilder.deleteRange(0, i + 4);
            }
        }
    }

    public void setPriority(int paramInt) {
        synchronized (this.lock) {
            this.channel.setPriority(paramInt);
            return;
        }
    }

    /**
     * Allowed only while idle or disconnecting, error 107 otherwise; the value also becomes the
     * channel's local host, with null as "".
     */
    public void setUsername(String paramString) {
        synchronized (this.lock) {
            if (this.connState != 0 && this.connState != 3) {
                String str2 = StringTable2.joinInts2(2297, 70, 7);
                throw new CodedException(107, str2);
            }
            this.username = paramString;
            this.channel.setLocalHost(Codec.nullToEmpty(paramString));
            return;
        }
    }

    public void setKeepAlive(boolean paramBoolean) {
        synchronized (this.lock) {
            this.channel.setKeepAlive(paramBoolean);
            return;
        }
    }

    /**
     * Once connected, a non-empty username is reported, otherwise the channel's local host
     * address. With hostAsName, handleProxyReply stores the first bound address in username, which
     * this then returns.
     */
    public String getEffectiveUser() {
        synchronized (this.lock) {
            return (this.connState == 2 && this.username.length() > 0) ? this.username : this.channel.getLocalHostAddress();
        }
    }

    /**
     * Sends the SOCKS5 request after method selection. With hostAsName it uses command 2 and an
     * empty domain address, giving [5, 2, 0, 3, 0, 0, 0], after clearing host, port and the stored
     * bound data. Otherwise command 1 with the encoded target and port: a four-part numeric host
     * and port 8080 give [5, 1, 0, 1, p1, p2, p3, p4, 0x1F, 0x90]. boundAddress starts as null;
     * step 3 of handleProxyReply sets it only with hostAsName.
     */
    public final void sendSocks5Greeting() {
        this.boundAddress = null;
        // Five bytes cover version, reply code, reserved byte, address type and the first address
        // byte, which handleProxyReply needs to size the rest.
        this.channel.setBlockSize(5);
        if (this.hostAsName) {
            this.username = "";
            this.reportedPort = 0;
            this.host = "";
            this.port = 0;
            byte[] arrayOfByte = toSocksAddress("");
            byte[] arrayOfByte2 = new byte[5 + arrayOfByte.length];
            arrayOfByte2[0] = 5;
            arrayOfByte2[1] = 2;
            arrayOfByte2[2] = 0;
            System.arraycopy(arrayOfByte, 0, arrayOfByte2, 3, arrayOfByte.length);
            arrayOfByte2[3 + arrayOfByte.length] = 0;
            arrayOfByte2[4 + arrayOfByte.length] = 0;
            write(arrayOfByte2);
        } else {
            byte[] arrayOfByte = toSocksAddress(this.host);
            byte[] arrayOfByte2 = new byte[5 + arrayOfByte.length];
            arrayOfByte2[0] = 5;
            arrayOfByte2[1] = 1;
            arrayOfByte2[2] = 0;
            System.arraycopy(arrayOfByte, 0, arrayOfByte2, 3, arrayOfByte.length);
            arrayOfByte2[3 + arrayOfByte.length] = (byte) (this.port >> 8);
            arrayOfByte2[4 + arrayOfByte.length] = (byte) (this.port & 0xFF);
            write(arrayOfByte2);
        }
    }

    /**
     * CryptoUtil.DEFAULT_NAME on the TlsHandshake path, the handler's host name once a handler
     * exists, hostFilter before that.
     */
    public String getEffectiveHost() {
        return isActive() ? CryptoUtil.DEFAULT_NAME : ((this.sslHandler != null) ?
                this.sslHandler.hostName : this.hostFilter);
    }

    public boolean isSslActive() {
        return this.sslActive;
    }

    /**
     * Creates the SslConnection, an SslEventForwarder reporting back here, on first use. Returns
     * false only after disposal, and a failed construction becomes error 13001 rather than leaving
     * a null handler in use.
     */
    public boolean ensureSslHandler() {
        if (this.disposed)
            return false;
        if (this.sslHandler == null) {
            SslEventForwarder forwarder = null;
            try {
                forwarder = new SslEventForwarder(this, this.lock, this);
            } catch (Throwable throwable) {
            }
            this.sslHandler = forwarder;
            if (forwarder == null)
                throw new CodedException(13001, StringTable2.joinInts2(1903, 34, 21));
        }
        return true;
    }

    /**
     * Passes the value to the channel's setReceiveBufferSize under lock.
     */
    public void setLocalPort(int paramInt) {
        synchronized (this.lock) {
            this.channel.setReceiveBufferSize(paramInt);
            return;
        }
    }

    /**
     * Public connect and disconnect entry. Connecting is refused with 1105 while a connect runs
     * and with 104 when already connected. A timed connect claims the timer when none runs,
     * otherwise stateCode is cleared; timing applies when delay is set, or maxDelay for a connect,
     * and the claim is undone in finally whether changeState returns or throws.
     */
    public void setConnectedMode(boolean paramBoolean) {
        synchronized (this.lock) {
            boolean bool = (this.delay > 0 || (paramBoolean && this.maxDelay > 0));
            boolean bool2 = (bool && this.startTime == 0L);
            if (paramBoolean) {
                if (this.connState == 1)
                    throw new CodedException(1105, StringTable2.joinInts2(2579, 81, 49));
                if (this.connState == 2)
                    throw new CodedException(104, StringTable2.joinInts2(2660, 80, 20));
                if (bool2) {
                    claim();
                } else {
                    this.stateCode = 0;
                }
            }
            try {
                changeState(paramBoolean, bool);
            } finally {
                if (bool2) {
                    this.startTime = 0L;
                    if (this.debug)
                        restoreOwner();
                }
            }
            return;
        }
    }

    /**
     * Applied to the channel now only when connected; otherwise connectSocket applies it.
     */
    public void setPendingPayload(byte[] paramArrayOfbyte) {
        synchronized (this.lock) {
            this.pendingPayload = Codec.copyBytes(paramArrayOfbyte);
            if (this.connState == 2)
                this.channel.setDelimiter(this.pendingPayload);
            return;
        }
    }

    /**
     * Reads until the end of a block, or until paramInt bytes when positive, decoded with
     * paramString or the default. Setting readResult to null tells receiveData to collect into
     * responseBuffer; the loop sleeps in sleepRemaining and throws lastError, or 32000, if the
     * connection drops. Afterwards limit and charset are cleared while readResult keeps its value,
     * so later data goes to outputStream.
     */
    public String readResponse(int paramInt, String paramString) {
        if (this.connState != 2)
            throw new CodedException(1117, StringTable2.joinInts2(2151, 38, 124));
        this.readLimitValue = paramInt;
        this.readCharset = paramString;
        this.readResult = null;
        this.responseBuffer.resetBuffer();
        this.responseBuffer.charset = this.settings.getEncoding();
        setBlockingMode(true);
        boolean timed = this.delay > 0 && this.startTime == 0L;
        if (timed)
            claim();
        try {
            while (this.readResult == null) {
                if (!isConnected())
                    throw (this.lastError == null) ?
                            new CodedException(32000, StringTable2.joinInts2(2189, 18, 73)) :
                            this.lastError;
                sleepRemaining();
            }
        } finally {
            if (timed) {
                this.startTime = 0L;
                if (this.debug)
                    restoreOwner();
            }
        }
        String result = this.readResult;
        this.readLimitValue = 0;
        this.readCharset = null;
        return result;
    }

    /**
     * Called by the channel once the TCP connect finishes. An error is reported, recorded and
     * passed to failWith. On success any open trace log is replaced by one appending to the file
     * named by label, error 303 if it cannot open, and the sink is reset. Then either the first
     * proxy request goes out with the channel set to the framing that proxy's reply needs, or
     * connectSocket completes a direct connection.
     */
    public void onConnectResult(CodedException paramError) {
        if (paramError != null) {
            reportStatus(StringTable2.joinInts2(4068, 25, 61), paramError);
            setLastError((Exception) paramError);
            failWith(paramError);
            return;
        }
        stampLastUse();
        closeStream();
        if (this.label.length() > 0) {
            try {
                this.logStream = new FileOutputStream(this.label, true);
            } catch (IOException iOException) {
                throw new CodedException(303, StringTable2.intsToTextB(401, 45, 58));
            }
        }
        if (this.sink != null)
            this.sink.resetBuffer();
        try {
            if (this.proxySettings != null && this.proxySettings.proxyType != 0 && this.proxySettings.enabled) {
                // The application's line mode and delimiter are saved here and restored once
                // negotiation succeeds.
                this.savedLineMode = this.channel.lineMode;
                this.savedDelimiter = this.channel.delimiter;
                this.channel.setLineMode(false);
                switch (this.proxySettings.proxyType) {
                    case 1:
                        this.channel.setDelimiter(Flags.LINE_FEED);
                        this.headerBuffer.resetBuffer();
                        this.statusLine = null;
                        sendHttpConnectRequest();
                        break;
                    case 2:
                        this.channel.setDelimiter(Flags.EMPTY_BYTES);
                        // SOCKS4 replies are exactly 8 bytes.
                        this.channel.setBlockSize(8);
                        sendSocks4ConnectResolved();
                        break;
                    case 8:
                        this.channel.setLineMode(true);
                        this.headerBuffer.resetBuffer();
                        this.statusLine = null;
                        this.digestChallenge.resetAll();
                        sendHttpConnectHeaders();
                        break;
                    case 4:
                    case 5:
                        this.channel.setLineMode(true);
                        this.headerBuffer.resetBuffer();
                        this.statusLine = null;
                        sendHttpRequest();
                        break;
                    case 10:
                        this.channel.setDelimiter(Flags.EMPTY_BYTES);
                        this.channel.setBlockSize(8);
                        sendSocks4Connect();
                        break;
                    case 3:
                        this.proxyStep = 1;
                        this.channel.setDelimiter(Flags.EMPTY_BYTES);
                        // The method selection reply is 2 bytes: version and chosen method.
                        this.channel.setBlockSize(2);
                        // SOCKS5 greeting offering "no auth" and "username/password"
                        write(new byte[]{5, 2, 0, 2});
                        break;
                }

            } else {
                connectSocket();
            }
        } catch (CodedException error) {
            // A negotiation error ends the attempt; connState drops to 0 only when a caller waits
            // in changeState, which lets that wait end.
            setLastError((Exception) error);
            if (this.connectPhase == 1)
                this.connState = 0;
            try {
                this.channel.disconnect(false, false);
            } catch (CodedException ignored) {
            }
        }
    }

    /**
     * Reply byte 1 equal to 90 grants the request and completes the connect. Any other code throws
     * 118 with the code and its text from SOCKS4_ERRORS, e.g. 91 uses entry 1; codes outside 90 to
     * 93, negative byte values included, get a generic suffix.
     */
    public final void handleSocks4Reply(byte[] paramArrayOfbyte) {
        if (paramArrayOfbyte[1] == 90) {
            connectSocket();
            return;
        }
        String str2;
        try {
            str2 = "" + paramArrayOfbyte[1] + ": " + SOCKS4_ERRORS[paramArrayOfbyte[1] - 90];
        } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
            str2 = "" + paramArrayOfbyte[1] + StringTable2.joinInts2(3823, 13, 95);
        }
        throw new CodedException(118, StringTable2.joinInts2(3836, 16, 17) + str2 + ".");
    }

    /**
     * NtlmSession negotiation for proxyType 4 and 5: step 1 reads the status, 2 the headers and
     * their challenge, 3 counts the body, 6 reads a chunk size; then the answer is sent, 4 reads
     * its status, and 5 skips the remaining header lines up to the blank one and connects. In line
     * mode a partial line only accumulates.
     */
    public final void handleHttpResponse(byte[] paramArrayOfbyte, boolean paramBoolean) {
        if (this.responseBuffer.count == 0) {
            this.responseBuffer.replace(paramArrayOfbyte);
        } else {
            this.responseBuffer.appendBytes(paramArrayOfbyte);
        }
        if (!paramBoolean && this.channel.lineMode)
            return;
        switch (this.proxyStep) {
            case 1: {
                String str2 = this.responseBuffer.decodeString();
                int start = str2.indexOf(" ") + 1;
                int end = str2.indexOf(" ", start);
                String str3 = str2.substring(start, end);
                String str1 = str2.substring(end + 1);
                int i = Integer.parseInt(str3.trim());
                if (i != 401 && i != 407 && str3.charAt(0) != '2') {
                    changeState(false, false);
                    notifyError(118, str2);
                    throw new CodedException(118, StringTable2.joinInts2(3481, 82, 42) + i + " " + str1);
                }
                this.responseBuffer.resetBuffer();
                // A 2xx needs no authentication, so step 5 only waits for the end of the headers;
                // 401 and 407 go on to the challenge headers.
                this.proxyStep = (str3.charAt(0) == '2') ? 5 : 2;
                return;
            }
            case 2: {
                String str2 = this.responseBuffer.decodeString();
                String str1 = ChallengeHelper.stripPrefix(str2);
                String str4 = ChallengeHelper.getScheme(str2);
                if (str1.equalsIgnoreCase(StringTable2.joinInts2(3563, 14, 48))) {
                    this.expectedLength = Integer.parseInt(str4.trim());
                    this.bytesRead = 0;
                } else if (str1.equalsIgnoreCase(StringTable2.joinInts2(3577, 18, 62))) {
                    // The challenge follows the label and a space: with label L and value "L xyz",
                    // "xyz" is stored in headerBuffer in its charset. A value not longer than the
                    // label plus one leaves the earlier content.
                    String str3 = getProtocolLabel();
                    if (str4.length() > str3.length() + 1) {
                        ByteArrayBuilder byteArrayBuilder = this.headerBuffer;
                        byteArrayBuilder.replace(Codec.encodeWithCharset(str4.substring(str3.length() + 1), byteArrayBuilder.charset));
                    }
                } else if (str1.equalsIgnoreCase(StringTable2.joinInts2(3595, 17, 78)) &&
                        str4.length() > 0 &&
                        str4.equalsIgnoreCase(StringTable2.joinInts2(3612, 7, 24))) {
                    this.chunked = true;
                }
                // The empty final line ends the headers: a chunked body reads a size line (step
                // 6), any other switches to raw reads (step 3).
                if (paramBoolean && paramArrayOfbyte.length == 0) {
                    this.proxyStep = this.chunked ? 6 : 3;
                    if (this.proxyStep == 3) {
                        this.channel.setDelimiter(Flags.EMPTY_BYTES);
                        this.channel.setLineMode(false);
                    }
                }
                this.responseBuffer.resetBuffer();
                // With no body to read, the break goes straight to answering the challenge.
                if (this.proxyStep == 3 && this.expectedLength == 0)
                    break;
                return;
            }
            case 3:
                break;
            case 4: {
                String str2 = this.responseBuffer.decodeString();
                int start = str2.indexOf(" ") + 1;
                int end = str2.indexOf(" ", start);
                String str3 = str2.substring(start, end);
                String str1 = str2.substring(end + 1);
                if (str3.charAt(0) != '2') {
                    changeState(false, false);
                    notifyError(118, this.headerBuffer.decodeString());
                    throw new CodedException(118, StringTable2.joinInts2(3676, 91, 27) + str3 + " " + str1);
                }
                this.responseBuffer.resetBuffer();
                this.proxyStep = 5;
                return;
            }
            case 5:
                this.responseBuffer.resetBuffer();
                // Header lines after a 2xx are discarded; the blank line restores the saved
                // framing and completes the connect.
                if (paramBoolean && paramArrayOfbyte.length == 0) {
                    this.channel.setLineMode(this.savedLineMode);
                    this.channel.setDelimiter(this.savedDelimiter);
                    connectSocket();
                }
                return;
            case 6:
                if (this.responseBuffer.count > 0) {
                    // Hexadecimal size: "40" means 64 bytes of raw body follow.
                    this.expectedLength = Integer.parseInt(this.responseBuffer.decodeString().trim(), 16);
                    this.bytesRead = 0;
                    this.proxyStep = 3;
                    this.channel.setDelimiter(Flags.EMPTY_BYTES);
                    this.channel.setLineMode(false);
                }
                this.responseBuffer.resetBuffer();
                return;
            default:
                return;
        }
        // body of the challenge response
        this.bytesRead += this.responseBuffer.count;
        this.responseBuffer.resetBuffer();
        // Once the body is consumed the channel returns to CRLF lines. A chunked body with a
        // non-zero size reads another size line; otherwise the stored challenge is answered and
        // the counters reset for the next reply.
        if (this.bytesRead >= this.expectedLength) {
            this.channel.setDelimiter(Flags.CRLF);
            this.channel.setLineMode(true);
            if (this.chunked && this.expectedLength > 0) {
                this.proxyStep = 6;
                return;
            }
            String str2 = getProtocolLabel();
            ProxyConfig config = this.proxySettings;
            // The challenge text kept in headerBuffer becomes the realm argument, so the
            // NtlmSession answers that challenge.
            String str1 = computeNtlmHeader(str2, config.username, config.password, this.host, this.headerBuffer.decodeString());
            str2 = StringTable2.joinInts2(3619, 8, 64) + this.host + ":" + this.port + " " + PROXY_AGENT + "\r\n" + StringTable2.joinInts2(3627, 21, 107) + getProtocolLabel() + " " + str1 + "\r\n" + StringTable2.joinInts2(3648, 28, 127) + "\r\n" + buildAuthHeader() + "\r\n";
            write(str2.getBytes());
            this.chunked = false;
            this.expectedLength = 0;
            this.bytesRead = 0;
            this.proxyStep = 4;
        }
    }

    public boolean isVersion5Plus2() {
        return this.secureOnly;
    }

    /**
     * false until an SslConnection exists.
     */
    public boolean isVersion5Plus() {
        return (this.sslHandler != null) ? this.sslHandler.isVersion5Plus : false;
    }

    @Override
    public void setDelay(int paramInt) {
        super.setDelay(paramInt);
    }

    /**
     * Handles the end of the secure layer's setup or its close; off the owner thread it is posted
     * as event 8. Without an error it reports status, stores the TLS filter's session cache in
     * storedSession, which connectWithTimeout hands to the next TlsHandshake, and flushes; with an
     * error it records and reports it and disconnects. failWith runs when connected or failing,
     * and stateCode 3 ends the wait in connectWithTimeout.
     */
    public void handleClose(CodedException paramError) {
        if (this.owner != null && Thread.currentThread() != this.owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 8;
            dispatcher.error = paramError;
            dispatcher.currentSocket = null;
            dispatcher.replacementSocket = null;
            notifyAndWait();
            return;
        }
        if (paramError == null) {
            reportStatus(StringTable2.joinInts2(4418, 23, 36), this.lastError);
            TlsHandshake filter = this.channel.filter;
            if (filter != null) {
                SessionCache sessionCache = filter.sessionCache;
                if (sessionCache != null)
                    sessionCache.equals(this.storedSession);
                this.storedSession = sessionCache;
            }
            this.channel.flush(false);
        } else {
            setLastError((Exception) paramError);
            reportStatus(StringTable2.joinInts2(4441, 22, 33), this.lastError);
            try {
                changeState(false, false);
            } catch (CodedException ignoredException) {
            }
        }
        if (this.connState == 2 || paramError != null)
            failWith(paramError);
        this.stateCode = 3;
    }

    /**
     * While not connected the value is only stored; connectSocket applies it.
     */
    public void setBlockingMode(boolean paramBoolean) {
        synchronized (this.lock) {
            this.blockingEnabled = paramBoolean;
            if (this.connState == 2)
                this.channel.setBlocking(paramBoolean);
            return;
        }
    }

    /**
     * SOCKS5 reply handling: step 1 reads the method choice, step 2 the username/password status,
     * step 3 the head of the connect reply and step 4 its remaining address and port bytes. Each
     * failure throws 118, which receiveData turns into a recorded error and a disconnect.
     */
    public final void handleProxyReply(byte[] paramArrayOfbyte) {
        byte b;
        String str;
        int q;
        switch (this.proxyStep) {

            case 1:
                // Method 2 needs the username/password request [1, ulen, user, plen, password]:
                // user "ab" and password "xyz" give [1, 2, a, b, 3, x, y, z]. Each length is cast
                // to a single byte.
                if (paramArrayOfbyte[1] == 2) {
                    // username/password sub-negotiation
                    this.proxyStep = 2;
                    byte[] arrayOfByte = Codec.getRawBytes(this.proxySettings.username);
                    byte[] arrayOfByte2 = this.proxySettings.password.getBytes();
                    byte[] arrayOfByte3 = new byte[3 + arrayOfByte.length + arrayOfByte2.length];
                    arrayOfByte3[0] = 1;
                    arrayOfByte3[1] = (byte) arrayOfByte.length;
                    System.arraycopy(arrayOfByte, 0, arrayOfByte3, 2, arrayOfByte.length);
                    arrayOfByte3[2 + arrayOfByte.length] = (byte) arrayOfByte2.length;
                    System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 3 + arrayOfByte.length, arrayOfByte2.length);
                    write(arrayOfByte3);
                    return;
                }
                // 0xFF, read as -1, means no offered method was accepted and clears proxyStep; any
                // other non-zero choice is refused as well.
                if (paramArrayOfbyte[1] != 0) {
                    if (paramArrayOfbyte[1] == -1)
                        this.proxyStep = 0;
                    throw new CodedException(118, (paramArrayOfbyte[1] == -1) ?
                            StringTable2.joinInts2(3884, 61, 67) :
                            StringTable2.joinInts2(3945, 61, 73));
                }
                this.proxyStep = 3;
                sendSocks5Greeting();
                return;
            case 2:
                // Any non-zero status rejects the credentials, and the message names the user.
                if (paramArrayOfbyte[1] != 0)
                    throw new CodedException(118, StringTable2.joinInts2(4006, 21, 122) + this.proxySettings.username + StringTable2.joinInts2(4027, 14, 49));
                this.proxyStep = 3;
                sendSocks5Greeting();
                return;
            case 3:
                // The rest of the reply is sized from the address type: 1 (IPv4) still needs 3
                // address and 2 port bytes, so 5; 3 (name) needs its length b plus 2; 4 (IPv6)
                // needs 15 plus 2, so 17. Example: a 10-byte name sets a block size of 12. The
                // first address byte starts the text form: "a." for IPv4, its hex digits and ':'
                // for IPv6.
                if (paramArrayOfbyte[1] == 0) {
                    byte b2 = paramArrayOfbyte[3];
                    b = paramArrayOfbyte[4];
                    byte b1;
                    switch (b2) {
                        case 1:
                            str = StringBuilderUtil.appendIntAndString(new StringBuilder(), b & 0xFF, ".");
                            b1 = 5;
                            break;
                        case 3:
                            str = "";
                            b1 = (byte) (2 + b);
                            break;
                        case 4:
                            str = Codec.toHexByteString(b) + ":";
                            b1 = 17;
                            break;
                        default:
                            throw new CodedException(118, StringTable2.joinInts2(3852, 16, 28) + Codec.toSpacedHex(this.statusLine) + ".");
                    }
                    // The bound address is tracked only with hostAsName; otherwise boundAddress
                    // stays null and step 4 just connects.
                    if (this.hostAsName)
                        this.boundAddress = str;
                    this.proxyStep = 4;
                    this.channel.setBlockSize(b1);
                    return;
                }
                try {
                    // SOCKS5_ERRORS is indexed by the code itself; codes above 8 or negative bytes
                    // take the generic suffix.
                    str = "" + paramArrayOfbyte[1] + ": " + SOCKS5_ERRORS[paramArrayOfbyte[1]];
                } catch (ArrayIndexOutOfBoundsException arrayIndexOutOfBoundsException) {
                    str = "" + paramArrayOfbyte[1] + StringTable2.joinInts2(4041, 12, 115);
                }
                throw new CodedException(118, StringTable2.joinInts2(4053, 15, 27) + str + ".");
            case 4:
                // With no bound address pending, the remaining reply bytes are skipped and the
                // connect completes.
                if (this.boundAddress == null) {
                    connectSocket();
                    return;
                }
                try {
                    // Completes the bound address and finds the port offset q: IPv4 appends three
                    // dotted bytes and reads the port at 3, a name takes all but the last two
                    // bytes and reads the port at offset length-2, IPv6 appends the 15 remaining
                    // bytes in hex joined by ':' and reads the port at 15. Port bytes 0x1F 0x90
                    // give 8080.
                    if (this.boundAddress.endsWith(".")) {
                        this.boundAddress += (paramArrayOfbyte[0] & 0xFF) + "." + (paramArrayOfbyte[1] & 0xFF) + "." + (paramArrayOfbyte[2] & 0xFF);
                        q = 3;
                    } else {
                        q = 0;
                        if (this.boundAddress.length() == 0) {
                            q = paramArrayOfbyte.length - 2;
                            this.boundAddress = Codec.decodeWithDefaultCharset(paramArrayOfbyte, 0, q);
                        } else {
                            while (q < 15) {
                                this.boundAddress += Codec.toHexByteString(paramArrayOfbyte[q]);
                                if (q < 14)
                                    this.boundAddress += ":";
                                q++;
                            }
                        }
                    }
                    q = (paramArrayOfbyte[q] & 0xFF) << 8 | paramArrayOfbyte[q + 1] & 0xFF;
                } catch (Exception exception) {
                    throw new CodedException(118, StringTable2.joinInts2(3868, 16, 126) + Codec.toSpacedHex(this.statusLine) + ".");
                }
                // With hostAsName the proxy replies twice: the first bound address goes to
                // username and reportedPort and step 3 waits for the second reply, whose address
                // and port become host and port before connecting.
                if (this.username.length() == 0) {
                    this.username = this.boundAddress;
                    this.reportedPort = q;
                    this.proxyStep = 3;
                } else {
                    this.host = this.boundAddress;
                    this.port = q;
                    connectSocket();
                }
                this.boundAddress = null;
                return;
        }

    }

    /**
     * Reads a proxyType 1 reply with the channel split on LF. Until the status line is complete,
     * blocks accumulate in headerBuffer, and the finished line is stored without a trailing CR.
     * Later lines are skipped until an empty one or one starting with CR, where the status digit
     * at index 9 must be '2', as in "HTTP/1.1 200 OK", to connect; any other digit or too short a
     * line throws 118 with the status text.
     */
    public final void handleProxyData(byte[] paramArrayOfbyte, boolean paramBoolean) {
        int i = paramArrayOfbyte.length;
        byte[] line = this.statusLine;
        if (line == null) {
            if (paramBoolean) {
                this.headerBuffer.appendRange(paramArrayOfbyte, 0, paramArrayOfbyte.length);
                int j = this.headerBuffer.count;
                if (this.headerBuffer.byteAt(j - 1) == 13) {
                    j--;
                    i--;
                }
                this.statusLine = this.headerBuffer.copyRange(0, j);
            } else {
                if (this.headerBuffer.count == 0) {
                    this.headerBuffer.replace(paramArrayOfbyte);
                } else {
                    this.headerBuffer.appendBytes(paramArrayOfbyte);
                }
            }
        } else if (paramBoolean && (paramArrayOfbyte.length == 0 || paramArrayOfbyte[0] == 13)) {
            // first digit of the HTTP status code
            try {
                byte b = line[9];
                if (b == 50) {
                    connectSocket();
                } else {
                    throw new CodedException(118, StringTable2.joinInts2(2932, 16, 122) + Codec.decodeWithCharset(this.statusLine, this.charsetName) + ".");
                }
            } catch (IndexOutOfBoundsException indexOutOfBoundsException) {
                throw new CodedException(118, StringTable2.joinInts2(2948, 16, 4) + Codec.decodeWithCharset(this.statusLine, this.charsetName) + ".");
            }
        }
        // handleData gets the block without the stripped CR when the status line ended with one,
        // otherwise the block as received.
        if (i == paramArrayOfbyte.length) {
            handleData(paramArrayOfbyte);
        } else {
            handleData(Codec.copyRange(paramArrayOfbyte, 0, i));
        }
    }

    /**
     * Refused with 106 unless idle or disconnecting; the value goes to the channel's setLocalPort.
     */
    public void setConnectTimeout(int paramInt) {
        synchronized (this.lock) {
            String str;
            if (this.connState != 0 && this.connState != 3) {
                str = StringTable2.joinInts2(2367, 70, 29);
                throw new CodedException(106, str);
            }
            this.channel.setLocalPort(paramInt);
            return;
        }
    }

    /**
     * Refused with 101 unless idle or disconnecting; null becomes "". SOCKS4 resolution and SOCKS5
     * bound replies may overwrite host later.
     */
    public void setHost(String paramString) {
        String str;
        synchronized (this.lock) {
            if (this.connState != 0 && this.connState != 3) {
                str = StringTable2.joinInts2(2437, 71, 122);
                throw new CodedException(101, str);
            }
            this.host = Codec.nullToEmpty(paramString);
            return;
        }
    }

    public void setPassThrough(boolean paramBoolean) {
        this.passThrough = paramBoolean;
    }

    /**
     * Refused with 100 unless idle or disconnecting.
     */
    public void setPort(int paramInt) {
        String str;
        synchronized (this.lock) {
            if (this.connState != 0 && this.connState != 3) {
                str = StringTable2.joinInts2(2508, 71, 117);
                throw new CodedException(100, str);
            }
            this.port = paramInt;
            return;
        }
    }

    /**
     * Stores the filter, null as "". A non-empty value creates the handler if needed and, when it
     * differs from the handler's host name, replaces that name and flushes, resets and disconnects
     * the handler.
     */
    public void setLocalAddress(String paramString) {
        synchronized (this.lock) {
            this.hostFilter = (paramString == null) ? "" : paramString;
            if (this.hostFilter.length() > 0 && ensureSslHandler()) {
                String str = this.sslHandler.hostName;
                this.sslHandler.hostName = Codec.nullToEmpty(paramString);
                if (!this.sslHandler.hostName.equals(str)) {
                    this.sslHandler.flushBuffers();
                    this.sslHandler.resetState();
                    this.sslHandler.disconnect();
                }
            }
            return;
        }
    }

    public void setSecureOnly(boolean paramBoolean) {
        this.secureOnly = paramBoolean;
    }

    public int getPendingCount() {
        return this.channel.pendingCount;
    }

    /**
     * Any exception while asking the channel yields "".
     */
    public String getRemoteHost() {
        try {
            if (this.channel != null)
                return this.channel.getRemoteHostAddress();
        } catch (Exception exception) {
        }
        return "";
    }

    public int getPriority() {
        return this.channel.priority;
    }

    public String getBypassList() {
        return this.bypassList;
    }

    /**
     * true for any strategy other than 3, the value set in the constructor.
     */
    public boolean hasCustomStrategy() {
        return (this.connectStrategy != 3);
    }

    public final void sendSocks4Connect() {
        byte[] arrayOfByte1 = Codec.getRawBytes(this.proxySettings.username);
        byte[] arrayOfByte2 = this.host.getBytes();
        byte[] arrayOfByte3 = new byte[9 + arrayOfByte1.length + arrayOfByte2.length + 1];
        arrayOfByte3[0] = 4;
        arrayOfByte3[1] = 1;
        arrayOfByte3[2] = (byte) (this.port >> 8);
        arrayOfByte3[3] = (byte) (this.port & 0xFF);
        // address 0.0.0.1 tells the proxy to resolve the host name itself
        arrayOfByte3[6] = 0;
        arrayOfByte3[5] = 0;
        arrayOfByte3[4] = 0;
        arrayOfByte3[7] = 1;
        System.arraycopy(arrayOfByte1, 0, arrayOfByte3, 8, arrayOfByte1.length);
        arrayOfByte3[8 + arrayOfByte1.length] = 0;
        System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 9 + arrayOfByte1.length, arrayOfByte2.length);
        arrayOfByte3[arrayOfByte3.length - 1] = 0;
        write(arrayOfByte3);
    }

    /**
     * Once connected, a port reported by a SOCKS5 bind reply is returned in place of the channel's
     * local port.
     */
    public int getBoundPort() {
        synchronized (this.lock) {
            return (this.connState == 2 && this.reportedPort != 0) ? this.reportedPort : this.channel.getLocalPort();
        }
    }

    public int getMaxDelay() {
        return this.maxDelay;
    }

    public void setPendingCount(int paramInt) {
        synchronized (this.lock) {
            this.channel.setPendingCount(paramInt);
            return;
        }
    }

    /**
     * Refused with 211 unless idle or disconnecting.
     */
    public void setHostAsName(boolean paramBoolean) {
        synchronized (this.lock) {
            String str;
            if (this.connState != 0 && this.connState != 3) {
                str = StringTable2.joinInts2(1764, 45, 7);
                throw new CodedException(211, str);
            }
            this.hostAsName = paramBoolean;
            return;
        }
    }

    /**
     * Encodes a host for SOCKS5 as a type byte plus address. Up to four numeric dot-separated
     * parts give type 1 and one byte each, values over 255 keeping only their low byte (300 gives
     * 44); fewer than four parts leave the missing bytes 0. A non-numeric part, more than four
     * parts or an empty string switch to type 3 with a length byte and the name, so "srv" gives
     * [3, 3, s, r, v].
     */
    public final byte[] toSocksAddress(String paramString) {
        int i = 1;
        StringTokenizer stringTokenizer = new StringTokenizer(paramString, ".");
        byte[] arrayOfByte = new byte[5];
        arrayOfByte[0] = 1;
        while (stringTokenizer.hasMoreTokens()) {
            if (i <= 4) {
                try {
                    arrayOfByte[i] = (byte) Integer.parseInt(stringTokenizer.nextToken().trim());
                    i++;
                } catch (NumberFormatException numberFormatException) {
                    i = 6;
                }
                continue;
            }
            i = 6;
            break;
        }
        // not a dotted IPv4 address: send as domain name
        if (i == 1 || i == 6) {
            int j = paramString.length();
            arrayOfByte = new byte[2 + j];
            arrayOfByte[0] = 3;
            arrayOfByte[1] = (byte) j;
            System.arraycopy(Codec.getRawBytes(paramString), 0, arrayOfByte, 2, j);
        }
        return arrayOfByte;
    }

    /**
     * Claiming the timer also clears stateCode, which connectWithTimeout then waits to see reach
     * 3.
     */
    @Override
    public void claim() {
        super.claim();
        this.stateCode = 0;
    }

    public void setSendBufferSize(int paramInt) {
        synchronized (this.lock) {
            this.channel.setSendBufferSize(paramInt);
            return;
        }
    }

    /**
     * CryptoUtil.DEFAULT_NAME clears Flags.customStore, CryptoUtil.RESET_NAME calls
     * failWith2(true), and any other name sets customStore and goes to setLocalAddress.
     * customStore is a static field, so the choice reaches every instance.
     */
    public void setModeFromString(String paramString) {
        synchronized (this.lock) {
            if (paramString.equalsIgnoreCase(CryptoUtil.DEFAULT_NAME)) {
                Flags.customStore = false;
                return;
            }
            if (paramString.equalsIgnoreCase(CryptoUtil.RESET_NAME)) {
                failWith2(true);
                return;
            }
            Flags.customStore = true;
            setLocalAddress(paramString);
            return;
        }
    }

    public void setTcpNoDelay(boolean paramBoolean) {
        synchronized (this.lock) {
            this.channel.setTcpNoDelay(paramBoolean);
            return;
        }
    }

    /**
     * Label placed before NtlmSession messages; proxyType 4 uses one text and every other type the
     * other.
     */
    public final String getProtocolLabel() {
        return (this.proxySettings.proxyType == 4) ?
                StringTable2.joinInts2(2964, 4, 44) : StringTable2.joinInts2(2968, 9, 88);
    }

    public boolean isPreferIPv4() {
        return this.channel.preferIPv4;
    }

    public boolean isSoLingerEnabled() {
        return this.channel.soLingerEnabled;
    }

    /**
     * Forwards to the listener session's onError; failWith uses it to announce every connect
     * result.
     */
    public void forwardError(int paramInt, String paramString) {
        if (this.connectionListener != null)
            ((ProtocolSession3) this.connectionListener).onError(paramInt, paramString);
    }

    /**
     * Records the connect result; off the owner thread it is posted as event 4. Otherwise a null
     * error sets connState 2 and locks the proxy settings, an error sets 0 and unlocks them. The
     * listener hears the code and message, or 0 and "OK", and after a success through a proxy its
     * session is also reset.
     */
    public void failWith(CodedException paramError) {
        if (this.owner != null && Thread.currentThread() != this.owner) {
            SslEventDispatcher dispatcher = this.eventDispatcher;
            dispatcher.eventType = 4;
            dispatcher.error = paramError;
            notifyAndWait();
            return;
        }
        this.connState = (paramError == null) ? 2 : 0;
        if (this.proxySettings != null)
            this.proxySettings.locked = (this.connState == 2);
        if (paramError != null) {
            forwardError(paramError.code, paramError.getMessage());
        } else {
            forwardError(0, "OK");
            if (usesProxy() && this.connectionListener != null)
                ((ProtocolSession3) this.connectionListener).reset();
        }
    }

    /**
     * Before handling a socket switch, saves the handler's lock object and the current SSL session
     * when an SSLSocket exists, so a later connect with reuseSession can resume it; the handling
     * itself runs under lock.
     */
    public void resolveSocketError(CodedException paramError, Object paramObject1, Object paramObject2) {
        if (!isActive() && this.sslHandler != null) {
            this.savedPeerCert = this.sslHandler.getLockObject();
            SSLSocket socket = this.sslHandler.sslSocket;
            this.savedSslSession = (socket == null) ? null : socket.getSession();
        }
        synchronized (this.lock) {
            handleSocketError(paramError, paramObject1, paramObject2);
            return;
        }
    }

    /**
     * Copies paramInt2 bytes starting at paramInt1 into a new requestBody array; null clears it.
     * Refused with 211 unless idle or disconnecting.
     */
    public void setPostPayload(byte[] paramArrayOfbyte, int paramInt1, int paramInt2) {
        synchronized (this.lock) {
            String str;
            if (this.connState != 0 && this.connState != 3) {
                str = StringTable2.joinInts2(2252, 45, 42);
                throw new CodedException(211, str);
            }
            if (paramArrayOfbyte == null) {
                this.requestBody = Flags.EMPTY_BYTES;
            } else {
                this.requestBody = new byte[paramInt2];
                System.arraycopy(paramArrayOfbyte, paramInt1, this.requestBody, 0, paramInt2);
            }
            return;
        }
    }

    /**
     * Entry point for every block the channel reads; once an error is recorded, data is dropped.
     * Connected data goes to readResponse, outputStream or the listener session. Before that, data
     * is proxy negotiation routed by proxyType, or data that arrived before a direct connect
     * finished, which waits here until connState becomes 2. Negotiation errors are recorded and
     * close the channel.
     */
    public void receiveData(byte[] paramArrayOfbyte, boolean paramBoolean) {
        if (this.lastError != null)
            return;
        if (this.connState == 2) {
            if (this.readResult == null) {
                // With hasBytesLimit only the first bytesLimit bytes of the block are taken.
                int j = this.hasBytesLimit ? this.bytesLimit : paramArrayOfbyte.length;
                if (this.responseBuffer.count == 0) {
                    this.responseBuffer.replace(paramArrayOfbyte, 0, j);
                } else {
                    this.responseBuffer.appendRange(paramArrayOfbyte, 0, j);
                }
                // The read completes on the final-block flag or once readLimitValue bytes are
                // buffered, e.g. limit 100 after blocks of 60 and 50. The text is decoded,
                // blocking is turned off and the reader is woken.
                if (paramBoolean || (this.readLimitValue > 0 && this.responseBuffer.count >= this.readLimitValue)) {
                    String str;
                    if (this.readCharset == null) {
                        str = this.responseBuffer.toString();
                    } else {
                        byte[] arrayOfByte = this.responseBuffer.toByteArray();
                        str = Codec.decodeWithCharsetOrDefault(arrayOfByte, 0, arrayOfByte.length, this.readCharset);
                    }
                    this.readResult = str;
                    this.responseBuffer.resetBuffer();
                    setBlockingMode(false);
                    this.lock.notifyAll();
                }
            } else {
                try {
                    OutputStream stream = this.outputStream;
                    if (stream != null)
                        stream.write(paramArrayOfbyte, 0, this.hasBytesLimit ? this.bytesLimit : paramArrayOfbyte.length);
                } catch (Exception exception) {
                    setLastError(exception);
                }
            }
            // With pendingLimit set, data is regrouped into pieces of exactly pendingLimit bytes
            // before forwardReceived while the remainder waits for more: limit 4 and 10 bytes
            // deliver 4 and 4 and keep 2. The loop always returns, so the direct forward below
            // runs only when pendingLimit is 0.
            if (this.pendingLimit > 0) {
                int j = this.hasBytesLimit ? this.bytesLimit : paramArrayOfbyte.length;
                if (paramArrayOfbyte != null && j > 0)
                    this.overflowBuffer.appendRange(paramArrayOfbyte, 0, j);
                while (true) {
                    int count = this.overflowBuffer.count;
                    int limit = this.pendingLimit;
                    if (count < limit || count <= 0)
                        return;
                    if (limit > 0) {
                        byte[] arrayOfByte = this.overflowBuffer.copyRange(0, limit);
                        this.overflowBuffer = this.overflowBuffer.deleteRange(0, this.pendingLimit);
                        if (this.hasBytesLimit)
                            this.bytesLimit = arrayOfByte.length;
                        forwardReceived(arrayOfByte, false);
                        continue;
                    }
                    byte[] arrayOfByte = this.overflowBuffer.toByteArray();
                    this.overflowBuffer.resetBuffer();
                    if (this.hasBytesLimit)
                        this.bytesLimit = arrayOfByte.length;
                    forwardReceived(arrayOfByte, paramBoolean);
                }
            }
            forwardReceived(paramArrayOfbyte, paramBoolean);
            return;
        }
        try {
            if (this.proxySettings != null && this.proxySettings.proxyType != 0 && this.proxySettings.enabled) {
                // Every proxy type except 1 passes the raw block to handleData here; type 1 does
                // so inside handleProxyData after trimming the status line.
                if (this.proxySettings.proxyType != 1)
                    handleData(paramArrayOfbyte);
                // Type 3 goes to the SOCKS5 handler, 2 and 10 to SOCKS4, 4 and 5 to the
                // NtlmSession handler, 8 to digest and 1 to handleProxyData; other values are
                // ignored.
                int type = this.proxySettings.proxyType;
                if (type != 1) {
                    if (type != 2) {
                        if (type == 3) {
                            handleProxyReply(paramArrayOfbyte);
                            return;
                        }
                        if (type == 4 || type == 5) {
                            handleHttpResponse(paramArrayOfbyte, paramBoolean);
                            return;
                        }
                        if (type == 8) {
                            dispatchData(paramArrayOfbyte, paramBoolean);
                            return;
                        }
                        if (type != 10)
                            return;
                    }
                    handleSocks4Reply(paramArrayOfbyte);
                    return;
                }
                handleProxyData(paramArrayOfbyte, paramBoolean);
                return;
            }
            // Without a proxy and not yet connected, the block waits in 100 ms steps for
            // connectSocket to finish, then is handled again; it is dropped if the channel's
            // socket is replaced or a disconnect starts.
            Socket socket = this.channel.socket;
            do {
                if (socket != this.channel.socket || this.connState == 3)
                    return;
                ChallengeHelper.sleepOn(this.lock, 100);
            } while (this.connState != 2);
            receiveData(paramArrayOfbyte, paramBoolean);
        } catch (CodedException error) {
            setLastError((Exception) error);
            if (this.connectPhase == 1)
                this.connState = 0;
            try {
                this.channel.disconnect(false, false);
            } catch (CodedException ignored) {
            }
        }
    }

    public int getSoLingerTime() {
        return this.channel.soLingerTime;
    }

    /**
     * Strategy 0 is run as strategy 1.
     */
    public void prepareConnect() {
        this.activeStrategy = (this.connectStrategy == 0) ? 1 : this.connectStrategy;
    }

    /**
     * Creates the SslConnection if needed; the value is kept only there.
     */
    public void setMinKeyBits(int paramInt) {
        if (ensureSslHandler())
            this.sslHandler.minKeyBits = paramInt;
    }

    /**
     * Raises a status event under lock; fireSSLStatus posts it to the owner thread when needed.
     */
    public void fireStatus(String paramString) {
        synchronized (this.lock) {
            fireSSLStatus(paramString);
            return;
        }
    }

    /**
     * Acquires and releases lock, so it returns only after any thread holding it lets go.
     */
    public void awaitLock() {
        synchronized (this.lock) {
            return;
        }
    }

    /**
     * Callers fill the event's fields first. Threads waiting on lock are woken so the owner can
     * pick up the event, then this polls every 20 ms until eventType is 0 again or an error is
     * recorded.
     */
    public void notifyAndWait() {
        this.lock.notifyAll();
        while (this.lastError == null && this.eventDispatcher.eventType != 0)
            ChallengeHelper.sleepOn(this.lock, 20);
    }

    public void onReset() {
    }

    /**
     * Leaves the secure layer for the plain socket. On the SSLSocket path, only when
     * isSecureReady, the channel switches to the handler's plain socket between flush(true) and
     * flush(false), the SSL socket is closed but not the plain one, and the plain socket gets a
     * 100 ms read timeout. On the TlsHandshake path the channel is reset around the same flush
     * calls. stateCode returns to 0 either way.
     */
    public void resetSocket() {
        if (!isActive()) {
            if (!isSecureReady())
                return;
            Socket socket = this.channel.socket;
            this.channel.flush(true);
            this.channel.setSocket(this.sslHandler.socket);
            if (this.sslHandler.isSslSocket(socket)) {
                try {
                    closeSockets(true, socket, this.sslHandler.socket);
                    this.channel.setSocket(this.sslHandler.socket);
                } catch (IOException iOException) {
                }
            }
            this.channel.flush(false);
            try {
                Socket socket1 = this.sslHandler.socket;
                if (socket1 != null)
                    socket1.setSoTimeout(100);
            } catch (Exception exception) {
            }
        } else {
            this.channel.flush(true);
            this.channel.reset(false);
            this.channel.setSocket(this.channel.socket);
            this.channel.flush(false);
        }
        this.stateCode = 0;
    }

    /**
     * A proxy is used only when settings exist, proxyType is non-zero and the bypass check in
     * changeState left them enabled.
     */
    public boolean usesProxy() {
        return (this.proxySettings != null && this.proxySettings.proxyType != 0 && this.proxySettings.enabled);
    }

    public void onWriteBlocked() {
    }

    /**
     * Runs the TLS step and waits up to seconds for it. On the SSLSocket path it prepares the
     * handler, copies trust settings, wraps the channel's socket, optionally resumes the saved
     * session and starts the handshake, returning true at once if the socket already is an
     * SSLSocket. On the TlsHandshake path it builds a handshake from this object's settings and
     * installs it as the channel filter. A drop of connState to 0 during the wait throws the
     * handshake's error or 32000.
     */
    public final boolean connectWithTimeout(int seconds) {
        synchronized (this.lock) {
            if (!isActive()) {
                // setLocalAddress creates the handler only for a non-empty hostFilter; the default
                // "*" qualifies.
                if (this.sslHandler == null)
                    setLocalAddress(this.hostFilter);
                SslConnection handler = this.sslHandler;
                CertificateChain certificate = this.clientCertificate;
                CertificateChain previous = handler.clientCertificate;
                handler.clientCertificate = certificate;
                // Removing a client certificate that was set before flushes, resets and
                // disconnects the handler.
                if (certificate == null && previous != null) {
                    handler.flushBuffers();
                    handler.resetState();
                    handler.disconnect();
                }
                handler = this.sslHandler;
                handler.acceptedCertificate = this.acceptedCert;
                handler.trustStore = this.trustStoreName;
                handler.checkRevocation = this.checkRevocation;
                Socket socket = this.channel.socket;
                if (handler.isSslSocket(socket))
                    return true;
                Object session = this.reuseSession ? this.savedSslSession : null;
                this.channel.configureSocket(socket, true);
                this.channel.flush(true);
                if (session != null)
                    this.sslHandler.setPeer(this.savedPeerCert);
                handler = this.sslHandler;
                boolean client = this.clientMode;
                handler.socket = socket;
                handler.connect(socket, this.host, this.hostnameVerify, session, this.sslSocketFlag);
                handler.applyCipherSuites(client);
                // The handshake runs only when connecting produced no error; in server mode client
                // certificates are not required.
                if (handler.pendingError == null) {
                    if (!client)
                        handler.sslSocket.setNeedClientAuth(false);
                    handler.performHandshake(false);
                }
                SSLSocket sslSocket = handler.sslSocket;
                CodedException error = this.sslHandler.pendingError;
                if (error != null)
                    throw error;
                fireSSLStatus(StringTable2.joinInts2(4124, 28, 98));
                if (seconds > 0) {
                    // Deadline in milliseconds, e.g. seconds 20 gives now + 20000. Each waitMillis
                    // call gets the time left, while the loop itself ends on stateCode 3 or a
                    // change of connState.
                    long timeoutMs = System.currentTimeMillis() + seconds * 1000;
                    int oldState = this.connState;
                    while (this.stateCode != 3 && this.connState == oldState)
                        waitMillis((int) (timeoutMs - System.currentTimeMillis()));
                    if (this.connState == 0) {
                        CodedException lastHandshakeError = this.sslHandler.pendingError;
                        if (lastHandshakeError != null)
                            throw lastHandshakeError;
                        throw new CodedException(32000, StringTable2.joinInts2(4152, 48, 28));
                    }
                }
                // true only when the channel now reads through the new SSLSocket; connectSocket
                // completes the connect only then.
                return sslSocket == this.channel.socket;
            }
            // The entries of peerPattern are checked first, so a rejected entry throws 202 before
            // any handshake starts.
            checkAllowedHosts(true, this.peerPattern);
            TlsHandshake handshake = new TlsHandshake(this.clientMode, 0);
            handshake.useCrc = this.useCrc;
            handshake.cipherName = this.defaultCiphers;
            handshake.preferredCipherList = this.defaultGroups;
            handshake.pointFormats = this.defaultPointFormats;
            handshake.allowedCipherList = this.defaultSigAlgs;
            handshake.schemeList = this.defaultSchemes;
            handshake.alpnList = this.alpnString;
            handshake.payloadBytes = this.payloadBytes;
            handshake.isServer = this.serverSideFlag;
            handshake.fragmentSize = this.fragmentSize;
            handshake.pendingFlush = this.pendingFlushFlag;
            handshake.listener = this;
            if (this instanceof EntryWriter)
                handshake.clientAuthHandler = (EntryWriter) this;
            handshake.trustedHost = this.clientInfo;
            handshake.trustStore = this.trustStoreName;
            handshake.checkRevocation = this.checkRevocation;
            handshake.certificate = this.clientCertificate;
            handshake.certificateRequired = false;
            if (this.storedSession instanceof SessionCache)
                handshake.sessionCache = (SessionCache) this.storedSession;
            handshake.maxFragmentLength = this.bufferLimit;
            // A client sends serverName, or host when that is null or empty; a server uses
            // getEffectiveUser.
            handshake.serverName = this.clientMode ?
                    (Codec.isNullOrEmpty(this.serverName) ? this.host : this.serverName) :
                    getEffectiveUser();
            handshake.secureRenegotiation = this.reuseSession;
            handshake.compressionEnabled = isActive() ? this.tlsCompression : this.socketCompression;
            String str = this.peerPattern;
            // A null or empty pattern means "*", and the filter is stored in upper case.
            handshake.cipherFilter = (str == null || str.length() == 0 ? "*" : str).toUpperCase();
            handshake.allowResume = this.allowResume;
            fireSSLStatus(StringTable2.joinInts2(4200, 28, 89));
            if (Flags.useAlternateMode)
                fireSSLStatus(StringTable2.joinInts2(4228, 43, 88));
            // After the filter is installed, the wait below ends when stateCode becomes 3, as
            // handleClose sets it, or when connState changes.
            this.channel.setFilter(handshake);
            if (seconds > 0) {
                long timeoutMs = System.currentTimeMillis() + seconds * 1000;
                int oldState = this.connState;
                while (this.stateCode != 3 && this.connState == oldState)
                    waitMillis((int) (timeoutMs - System.currentTimeMillis()));
                if (this.connState == 0) {
                    if (handshake.lastAlert != null)
                        throw handshake.lastAlert;
                    throw new CodedException(32000, StringTable2.joinInts2(4271, 48, 103));
                }
            }
            this.lastAlertText = handshake.alertText;
            return true;
        }
    }

    /**
     * One header line carrying proxySettings.authHeader, or "" when that is null or empty; every
     * proxy request built here appends it.
     */
    public final String buildAuthHeader() {
        String str = this.proxySettings.authHeader;
        return (!Codec.isNullOrEmpty(str)) ?
                StringTable2.joinInts2(2885, 12, 53) + str + "\r\n" : "";
    }

    /**
     * SOCKS4 request for proxyType 2, which needs a numeric address: a host that is not numeric is
     * resolved locally, honouring the IPv4 preference, and host is replaced by the result, while a
     * failure throws 118. Layout: 4, 1, port high, port low, four address bytes, user id and a
     * closing zero; port 1080 encodes as 0x04 0x38.
     */
    public final void sendSocks4ConnectResolved() {
        byte[] arrayOfByte1 = toSocksAddress(this.host);
        if (arrayOfByte1[0] != 1)
            try {
                this.host = ChallengeHelper.resolveAddress(this.host, isPreferIPv4()).getHostAddress();
                arrayOfByte1 = toSocksAddress(this.host);
            } catch (Exception exception) {
                throw new CodedException(118, StringTable2.joinInts2(3767, 56, 22));
            }
        byte[] arrayOfByte2 = Codec.getRawBytes(this.proxySettings.username);
        byte[] arrayOfByte3 = new byte[9 + arrayOfByte2.length];
        arrayOfByte3[0] = 4;
        arrayOfByte3[1] = 1;
        arrayOfByte3[2] = (byte) (this.port >> 8);
        arrayOfByte3[3] = (byte) (this.port & 0xFF);
        // Skips the type byte that toSocksAddress puts first.
        System.arraycopy(arrayOfByte1, 1, arrayOfByte3, 4, 4);
        System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 8, arrayOfByte2.length);
        arrayOfByte3[arrayOfByte3.length - 1] = 0;
        write(arrayOfByte3);
    }

    // What the channel (RecordCipher) asks of its owner.

    /** Deliver every block in one reused array (its length then is in lastChunkLength). */
    public boolean captureBuffers;
    public boolean daemonThreads;
    public boolean ignoreTimeouts;
    public boolean suppressErrors;
    /** With activeRequest set, closing the socket waits for the read thread to end. */
    public boolean requiresWait;
    public Object activeRequest;
    public int lastChunkLength;
    /** 0: writes are queued without blocking; otherwise they wait until sent. */
    public int dataState;

    /** The channel's reader stopped for good: the trace log is closed. */
    public void cleanup() {
        closeStream();
    }

    /** End of input while the socket is being switched to TLS (stateCode 2): keep the reader for the new socket. */
    public boolean shouldRetry() {
        return this.stateCode == 2;
    }

    /**
     * Pauses the calling thread for 20 ms on lock.
     */
    public void handleStall() {
        ChallengeHelper.sleepOn(this.lock, 20);
    }

    /** Copies the bytes read (direction 1) or sent (0) to the trace log when one is open. */
    public void traceIo(int direction, byte[] data, int offset, int length) {
        OutputStream stream = this.logStream;
        // On a write error closeStream is called, so the trace ends at the first failure.
        if (stream != null && length > 0) {
            try {
                stream.write(data, offset, length);
            } catch (IOException e) {
                closeStream();
            }
        }
    }
}
