/*
 * Declares the platform operations for opening a file of a given size and binding a datagram
 * socket. Subclasses provide them, and callers only see the abstract calls.
 */
package app.text;

import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/** Platform operations on files and datagram sockets. */
public abstract class BufferedEngine {
    public abstract RandomAccessFile openFile(String path, long size);

    public abstract boolean isReuseAddress(DatagramSocket socket);

    public abstract DatagramSocket bindSocket(InetAddress localAddress, int port, boolean reuse) throws SocketException;
}
