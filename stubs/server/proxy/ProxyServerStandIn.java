/*
 * Stand-in for a proxy server: an HTTP CONNECT proxy (Basic, Digest or NTLM authentication) and a
 * SOCKS 4, 4a and 5 (user/password, RFC 1929) server, as Debian's tinyproxy or dante-server would be.
 * Those can't serve here: the client writes the HTTP words (method, header names, schemes) through
 * hidden-string calls, so its requests carry opaque tokens that no real proxy reads.
 * JDK sockets on 127.0.0.1 and a free port. HTTP: each request head (its lines, without line ends) goes
 * to the HttpCheck the test gives, which answers the head of the reply (null: "200" and the tunnel);
 * after a 407 the client's next head comes on the same connection. SOCKS: the request is parsed per
 * protocol, the user (and password) checked, the host named in it connected. Tunnels relay both ways.
 */
package proxy;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProxyServerStandIn implements AutoCloseable {
    /** Answers one request head: the reply's status line and header lines, or null to open the tunnel. */
    public interface HttpCheck {
        List<String> reply(List<String> head) throws IOException;
    }

    private final ServerSocket server;
    private final HttpCheck http;
    private final int targetPort;
    private final String user;
    private final String password;
    /** What the SOCKS clients asked for: "version host port user". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private ProxyServerStandIn(HttpCheck http, int targetPort, String user, String password) throws IOException {
        this.server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        this.http = http;
        this.targetPort = targetPort;
        this.user = user;
        this.password = password;
        Thread accept = new Thread(this::serve, "proxy stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    /** An HTTP proxy whose tunnels go to 127.0.0.1:targetPort. */
    public static ProxyServerStandIn http(HttpCheck check, int targetPort) throws IOException {
        return new ProxyServerStandIn(check, targetPort, null, null);
    }

    /** A SOCKS server for user (SOCKS 4 user id) with password (SOCKS 5). */
    public static ProxyServerStandIn socks(String user, String password) throws IOException {
        return new ProxyServerStandIn(null, 0, user, password);
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> handle(client), "proxy stand-in client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket client) {
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            Socket target = http != null ? httpTunnel(in, out) : socks(in, out);
            if (target == null) {
                client.close();
                return;
            }
            relay(target.getInputStream(), out);
            relay(in, target.getOutputStream());
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private Socket httpTunnel(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            List<String> head = new ArrayList<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in))
                head.add(line);
            List<String> reply = http.reply(head);
            if (reply == null) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                // The tunnel always goes to loopback at targetPort, whatever host the CONNECT line
                // names; a real HTTP proxy connects to the named host.
                return new Socket(InetAddress.getLoopbackAddress(), targetPort);
            }
            StringBuilder text = new StringBuilder();
            for (String line : reply)
                text.append(line).append("\r\n");
            out.write(text.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!reply.get(0).contains(" 407 "))
                return null;
        }
    }

    private Socket socks(DataInputStream in, OutputStream out) throws IOException {
        int version = in.readUnsignedByte();
        if (version == 4) {
            in.readUnsignedByte();
            int port = in.readUnsignedShort();
            byte[] ip = new byte[4];
            in.readFully(ip);
            String id = readZ(in);
            // 0.0.0.x (x != 0) is SOCKS 4a: the host name follows
            boolean named = ip[0] == 0 && ip[1] == 0 && ip[2] == 0 && ip[3] != 0;
            String host = named ? readZ(in) : InetAddress.getByAddress(ip).getHostAddress();
            requests.add((named ? "4a " : "4 ") + host + " " + port + " " + id);
            boolean ok = id.equals(user);
            // The grant (90) is sent before the connection is tried, so a failed connect drops the
            // client; a SOCKS 4 server that cannot connect answers 91.
            out.write(new byte[] {0, (byte) (ok ? 90 : 93), 0, 0, 0, 0, 0, 0});
            return ok ? new Socket(host, port) : null;
        }
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        boolean offered = false;
        for (byte m : methods)
            offered |= m == 2;
        out.write(new byte[] {5, (byte) (offered ? 2 : 0xFF)});
        if (!offered)
            return null;
        in.readUnsignedByte();
        String u = readCounted(in);
        String p = readCounted(in);
        boolean ok = u.equals(user) && p.equals(password);
        out.write(new byte[] {1, (byte) (ok ? 0 : 1)});
        if (!ok)
            return null;
        in.readUnsignedByte();
        int command = in.readUnsignedByte();
        in.readUnsignedByte();
        int type = in.readUnsignedByte();
        String host;
        if (type == 1) {
            byte[] ip = new byte[4];
            in.readFully(ip);
            host = InetAddress.getByAddress(ip).getHostAddress();
        } else {
            // Every address type but 1, IPv6 (4) included, is read here as a length-prefixed name;
            // RFC 1928 gives IPv6 a fixed 16 bytes.
            host = readCounted(in);
        }
        int port = in.readUnsignedShort();
        requests.add("5 " + host + " " + port + " " + u);
        // If this connect fails, the exception drops the client with no reply; an RFC 1928 server
        // sends a failure code such as 5 (connection refused).
        Socket target = new Socket(host, port);
        byte[] bound = target.getLocalAddress().getAddress();
        int localPort = target.getLocalPort();
        out.write(new byte[] {5, 0, 0, 1, bound[0], bound[1], bound[2], bound[3], (byte) (localPort >> 8), (byte) localPort});
        // Commands other than CONNECT are still connected and given success here before the client
        // is closed; RFC 1928 servers answer 7 (command not supported) for commands they lack.
        return command == 1 ? target : null;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new IOException("end of stream");
            if (c != '\r')
                line.write(c);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static String readZ(InputStream in) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int c = in.read(); c > 0; c = in.read())
            text.write(c);
        return text.toString(StandardCharsets.ISO_8859_1);
    }

    private static String readCounted(DataInputStream in) throws IOException {
        byte[] text = new byte[in.readUnsignedByte()];
        in.readFully(text);
        return new String(text, StandardCharsets.ISO_8859_1);
    }

    private static void relay(InputStream from, OutputStream to) {
        Thread t = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n = from.read(buffer); n > 0; n = from.read(buffer)) {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            } catch (IOException ignored) {
            } finally {
                try {
                    to.close();
                } catch (IOException ignored) {
                }
            }
        }, "proxy stand-in relay");
        t.setDaemon(true);
        t.start();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
