/*
 * Checks TLS on ProxyConnection against a local JDK TLS server with a self-signed certificate. It
 * covers both the default path and the built-in engine that tests select with setFlagBit(true). A
 * connection is accepted when all certificates are allowed or the pinned certificate matches the
 * server's. It is refused with code 13003 when another one is pinned. The engine tests send
 * "hello" and read the echo, checking how received data is held, an empty write and the server's
 * close.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import nts.CertificateChain;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * TLS over ProxyConnection's default path (SslConnection over a JSSE SSLSocket) against a JDK
 * SSLServerSocket on 127.0.0.1 whose self-signed certificate is src/test/resources/tls/server.p12
 * (made with keytool; other.p12 holds a different one).
 */
public class TlsTest {
    SSLServerSocket server;
    String protocolSeen;

    /**
     * Loads a PKCS12 store from /tls/ on the classpath; certificate assumes the alias inside
     * equals the file name.
     */
    static KeyStore store(String name) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = TlsTest.class.getResourceAsStream("/tls/" + name + ".p12")) {
            ks.load(in, "changeit".toCharArray());
        }
        return ks;
    }

    static Certificate certificate(String name) throws Exception {
        return store(name).getCertificate(name);
    }

    @Before
    public void startServer() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store("server"), "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        // Port 0 picks a free port on the loopback address; five connections may queue.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            while (true) {
                // Each connection gets one reply and is then closed by try-with-resources; that
                // close is what builtInEngineSeesThePeerClose waits for.
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
                    // Read only after a line arrived, so the handshake is done; the test compares
                    // it with the client's session.
                    protocolSeen = s.getSession().getProtocol();
                    // The echo comes 200 ms after the line, after the client's send has returned;
                    // builtInEngineKeepsDataUntilAReadAsks sleeps past it.
                    Thread.sleep(200);
                    s.getOutputStream().write(("echo " + line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception e) {
                    // A refused client's failed handshake ends only that connection; the loop
                    // exits once stopServer closed the socket.
                    if (server.isClosed())
                        return;
                }
            }
        });
        // As a daemon the accept thread cannot keep the JVM alive after the tests.
        t.setDaemon(true);
        t.start();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    ProxyConnection tlsConnection() {
        ProxyConnection conn = TransportTest.connection(server.getLocalPort());
        conn.setConnectStrategy(1);
        // With CRLF as pending payload, readResponse with length 0 returns one line without its
        // CRLF, as TransportTest shows.
        conn.setPendingPayload(TransportTest.CRLF);
        return conn;
    }

    @Test
    public void tlsOverTheConnectionWhenCertificatesAreAccepted() throws Exception {
        ProxyConnection conn = tlsConnection();
        // Accepting all certificates lets the self-signed server through without a trust store
        // entry.
        conn.acceptAllCerts = true;
        conn.setConnectedMode(true);
        assertEquals("echo hello", ProxyTest.echoed(conn));
        assertEquals(conn.sslHandler.sslSocket.getSession().getProtocol(), protocolSeen);
        conn.setConnectedMode(false);
    }

    @Test
    public void serverPresentingThePinnedCertificateIsAccepted() throws Exception {
        ProxyConnection conn = tlsConnection();
        // Pins the server's own certificate in DER form, so acceptance rests on the pin, not on
        // trust.
        conn.acceptedCert = new CertificateChain(certificate("server").getEncoded());
        conn.setConnectedMode(true);
        assertEquals("echo hello", ProxyTest.echoed(conn));
        conn.setConnectedMode(false);
    }

    @Test
    public void certificateNeitherTrustedNorPinnedIsRefused() throws Exception {
        assertRefused(tlsConnection());
    }

    @Test
    public void builtInEngineReportsTheRefusalOnce() throws Exception {
        ProxyConnection conn = tlsConnection();
        conn.setFlagBit(true);
        assertRefused(conn);
    }

    static void assertRefused(ProxyConnection conn) throws Exception {
        conn.acceptedCert = new CertificateChain(certificate("other").getEncoded());
        try {
            // Throwing or returning quietly are both accepted; either way the connection must be
            // down and lastError must hold 13003.
            conn.setConnectedMode(true);
        } catch (CodedException e) {
            assertEquals(13003, e.code);
        }
        assertFalse(conn.isConnected());
        assertEquals(13003, conn.lastError.code);
    }

    /** A connection over the built-in engine that has sent "hello" to the server. */
    ProxyConnection engineSentHello() {
        ProxyConnection conn = tlsConnection();
        conn.setFlagBit(true);
        conn.acceptAllCerts = true;
        conn.setConnectedMode(true);
        byte[] hello = "hello\r\n".getBytes(StandardCharsets.ISO_8859_1);
        conn.sendData(hello, 0, hello.length);
        return conn;
    }

    @Test
    public void builtInEngineHandsTheProtocolOnToJsse() throws Exception {
        ProxyConnection conn = engineSentHello();
        // the filter hands the plain text on as it comes, without line framing
        assertEquals("echo hello\r\n", conn.readResponse(12, null));
        assertTrue(protocolSeen.startsWith("TLSv"));
    }

    @Test
    public void builtInEngineKeepsDataUntilAReadAsks() throws Exception {
        ProxyConnection conn = engineSentHello();
        // Sleeps well past the 200 ms delay, so the echo is received before the read asks.
        Thread.sleep(1000); // the echo comes after 200 ms
        assertEquals("echo hello\r\n", conn.readResponse(12, null));
    }

    @Test
    public void builtInEngineTakesAnEmptyWrite() throws Exception {
        ProxyConnection conn = engineSentHello();
        // A zero-length write must neither fail nor disturb the pending echo.
        conn.write(new byte[0]);
        assertEquals("echo hello\r\n", conn.readResponse(12, null));
    }

    @Test
    public void builtInEngineSeesThePeerClose() throws Exception {
        ProxyConnection conn = engineSentHello();
        assertEquals("echo hello\r\n", conn.readResponse(12, null));
        // Polls up to five seconds, 100 times 50 ms, until the server's close is noticed.
        for (int i = 0; i < 100 && conn.isConnected(); i++)
            Thread.sleep(50);
        assertFalse(conn.isConnected());
    }
}
