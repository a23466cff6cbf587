/*
 * Drives one HTTP/2 stream through Http2Connection against a local nghttpd server in cleartext
 * mode. The server is started once per class on a free port, with a temporary document root
 * holding one file. Each test opens a socket and writes the preface and initial SETTINGS through a
 * ProtocolSession2 whose output both records and sends bytes. It then sends request headers and
 * feeds each socket read to processInput until a condition holds. Results are read from
 * session.messages, whose entries are arrays with a kind code first, as the helpers use them;
 * stream.state is checked at the end of some tests.
 */
package app.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** One HTTP/2 stream against Debian's nghttpd (h2c, no TLS) on loopback. */
public class Http2ConnectionTest {
    private static final byte[] FILE = "hello over h2c\n".getBytes(StandardCharsets.US_ASCII);
    private static Process server;
    private static int port;

    private Socket socket;
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ProtocolSession2 session;
    private Http2Connection stream;

    @BeforeClass
    public static void startServer() throws Exception {
        Path docs = Files.createTempDirectory("h2docs");
        Files.write(docs.resolve("hello.txt"), FILE);
        // Binding port 0 gets a free port from the OS; the socket is closed at once so the server
        // can bind the same port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder("/usr/sbin/nghttpd", "--no-tls", "-a", "127.0.0.1", "-d", docs.toString(), String.valueOf(port))
                .redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
        // Tries up to 101 connections 50 ms apart, about five seconds in all, until the server
        // accepts one; after the last try fails, its exception is rethrown.
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(50);
            }
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @After
    public void close() throws IOException {
        // request opens a new socket in every test, so each test closes its own.
        socket.close();
    }

    /** The client's connection preface and SETTINGS (the caller's part), then the stream's request headers. */
    private void request(boolean endStream, String... headers) throws IOException {
        socket = new Socket("127.0.0.1", port);
        // A five-second read timeout makes a missing answer fail the test instead of hanging it.
        socket.setSoTimeout(5000);
        OutputStream out = socket.getOutputStream();
        session = new ProtocolSession2(new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Every array write is copied into sent before it goes to the socket, so tests can
                // inspect exactly what the session emitted.
                sent.write(b, off, len);
                out.write(b, off, len);
            }
        });
        stream = new Http2Connection(session);
        // HTTP/2 requires the client preface before any frame, so it is written raw before the
        // SETTINGS frame.
        session.write("PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        stream.writeFrame(new ChannelInitPacket());
        stream.sendHeaders(new Vector<>(Arrays.asList(headers)), endStream);
    }

    /**
     * done is checked before each read, so the loop returns at once if the condition already
     * holds. Every chunk is kept in received and passed to processInput with its length.
     */
    private void readUntil(BooleanSupplier done) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[4096];
        while (!done.getAsBoolean()) {
            int n = in.read(buf);
            if (n < 0) fail("peer closed");
            received.write(buf, 0, n);
            stream.processInput(buf, n);
        }
    }

    private boolean ended() {
        // A message whose first element is 3 marks the end of the stream for these tests.
        return session.messages.stream().anyMatch(m -> ((Object[]) m)[0].equals(3));
    }

    private byte[] data() {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (Object m : session.messages) {
            // Messages of kind 2 carry a data chunk in element 1, concatenated here in arrival
            // order.
            if (((Object[]) m)[0].equals(2)) data.writeBytes((byte[]) ((Object[]) m)[1]);
        }
        return data.toByteArray();
    }

    private boolean statusHeader(String status) {
        // A header message carries a name and value list in element 1, so the status is matched as
        // [":status", status].
        return session.messages.stream().anyMatch(m -> ((Object[]) m)[1].equals(List.of(":status", status)));
    }

    @Test
    public void getReadsTheAnswersHeadersAndData() throws IOException {
        request(true, ":method", "GET", ":scheme", "http", ":path", "/hello.txt", ":authority", "127.0.0.1:" + port);
        readUntil(this::ended);
        assertTrue(statusHeader("200"));
        assertArrayEquals(FILE, data());
        assertEquals(6, stream.state);
    }

    @Test
    public void pingIsAnsweredWithTheSamePayload() throws IOException {
        request(true, ":method", "GET", ":scheme", "http", ":path", "/hello.txt", ":authority", "127.0.0.1:" + port);
        readUntil(this::ended);
        int before = sent.size();
        stream.sendPing();
        // The bytes sendPing emitted are cut out using the size of sent before the call; 17 is a
        // 9-byte frame header plus the 8-byte PING payload.
        byte[] ack = Arrays.copyOfRange(sent.toByteArray(), before, sent.size());
        assertEquals(17, ack.length);
        // Byte 4 is the flags octet of the frame header.
        ack[4] = 1; // the same PING frame with the ACK flag
        String ackText = new String(ack, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so contains finds the exact byte sequence of the
        // ACK anywhere in the received data.
        readUntil(() -> new String(received.toByteArray(), StandardCharsets.ISO_8859_1).contains(ackText));
        assertEquals(before + 17, sent.size()); // an ACK is not answered again
    }

    @Test
    public void resetStreamEndsTheStreamWithItsError() throws IOException {
        // no :path, so the peer refuses the stream with RST_STREAM PROTOCOL_ERROR
        request(true, ":method", "GET", ":scheme", "http", ":authority", "127.0.0.1:" + port);
        try {
            readUntil(this::ended);
            // readUntil should throw before the stream ends; reaching this line means no reset
            // arrived.
            fail("no RST_STREAM");
        } catch (ProtocolException e) {
            // The peer's RST_STREAM arrives as a ProtocolException from processInput, carrying
            // code 162.
            assertEquals(162, e.code);
        }
        assertEquals(6, stream.state);
    }

    @Test
    public void trailersCarryOnlyTheirOwnHeaders() throws IOException {
        request(false, ":method", "GET", ":scheme", "http", ":path", "/hello.txt", ":authority", "127.0.0.1:" + port);
        // The request was sent without ending the stream, so this second header block with
        // endStream true is a trailer; the answer must still be 200 with the file.
        stream.sendHeaders(new Vector<>(List.of("x-trace", "1")), true);
        readUntil(this::ended);
        assertTrue(statusHeader("200"));
        assertArrayEquals(FILE, data());
    }
}
