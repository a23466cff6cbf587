/*
 * Runs ProxyConnection as a plain TCP client against JDK server sockets on the loopback address.
 * It covers send and read, a read with no answer, a refused connect and a peer that closes.
 * connection builds the base client that TlsTest reuses. Each test sets the pending payload,
 * blocking mode or delay it needs before switching connected mode on. Errors arrive as
 * CodedException with code 301 for the read timeout and 700 for the refused connect.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** ProxyConnection over real sockets on 127.0.0.1: the peers are JDK server sockets. */
public class TransportTest {
    /**
     * Carriage return and line feed, the pending payload that ends a line for readResponse.
     */
    static final byte[] CRLF = {13, 10};

    /** A connection whose calls wait (up to 10 s) and which keeps received data until a read asks. */
    static ProxyConnection connection(int port) {
        ProxyConnection conn = new ProxyConnection(null, null, new Object());
        conn.setDelay(10);
        conn.setHost("127.0.0.1");
        conn.setPort(port);
        conn.setBlockingMode(false);
        return conn;
    }

    @Test
    public void tcpClientSendsAndReadsLinesAndBlocks() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread peer = new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line = in.readLine();
                    OutputStream out = s.getOutputStream();
                    // One CRLF-terminated line, then five bytes with no delimiter, so the test
                    // reads one of each.
                    out.write(("echo " + line + "\r\n12345").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Waits for a line that never comes, keeping the socket open until the client
                    // disconnects.
                    in.readLine();
                } catch (Exception ignored) {
                }
            });
            peer.start();
            ProxyConnection conn = connection(server.getLocalPort());
            conn.setPendingPayload(CRLF);
            conn.setConnectedMode(true);
            assertTrue(conn.isConnected());
            byte[] hello = "hello\r\n".getBytes(StandardCharsets.ISO_8859_1);
            conn.sendData(hello, 0, hello.length);
            // Length 0 with CRLF reads up to the delimiter and strips it.
            assertEquals("echo hello", conn.readResponse(0, null));
            // With an empty payload the read goes by count: 5 gives "12345".
            conn.setPendingPayload(new byte[0]);
            assertEquals("12345", conn.readResponse(5, null));
            conn.setConnectedMode(false);
            assertTrue(!conn.isConnected());
            peer.join(5000);
        }
    }

    @Test(timeout = 5000)
    public void readWithNoAnswerTimesOut() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server never accepts, but the backlog of one lets the TCP connect complete.
            ProxyConnection conn = connection(server.getLocalPort());
            conn.setConnectedMode(true);
            // Lowered after connecting so the read gives up inside the 5 s test timeout, which a
            // delay of 10 would exceed.
            conn.setDelay(1);
            assertEquals(301, assertThrows(CodedException.class, () -> conn.readResponse(0, null)).code);
        }
    }

    @Test
    public void refusedConnectionReachesTheCaller() throws Exception {
        int port;
        // Opening and closing a server socket leaves a port where nothing listens.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        ProxyConnection conn = connection(port);
        try {
            conn.setConnectedMode(true);
            fail("connected to a closed port");
        } catch (CodedException e) {
            assertTrue(e.getCause() instanceof ConnectException);
            assertEquals(700, e.code);
        }
        assertTrue(!conn.isConnected());
    }

    @Test
    public void peerClosingAfterAnUndelimitedTailEndsTheConnection() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    // Four bytes without CRLF, then the close from try-with-resources.
                    s.getOutputStream().write("tail".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            }).start();
            ProxyConnection conn = connection(server.getLocalPort());
            conn.setPendingPayload(CRLF);
            // Unlike the default from connection, blocking mode is on before connecting.
            conn.setBlockingMode(true);
            conn.setConnectedMode(true);
            // Polls up to five seconds for the peer's close after the undelimited tail to be
            // noticed.
            for (int i = 0; i < 100 && conn.isConnected(); i++)
                Thread.sleep(50);
            assertTrue(!conn.isConnected());
        }
    }
}
