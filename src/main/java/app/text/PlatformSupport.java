/*
 * Supplies file and UDP socket helpers to BufferedEngine through overrides.
 */
package app.text;

import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class PlatformSupport extends BufferedEngine {
    @Override
    public RandomAccessFile openFile(String path, long size) {
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(path, "rw");
            randomAccessFile.seek(size);
            randomAccessFile.setLength(size);
            return randomAccessFile;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public boolean isReuseAddress(DatagramSocket sock) {
        try {
            return sock.getReuseAddress();
        } catch (Throwable unused) {
            return false;
        }
    }

    @Override
    public DatagramSocket bindSocket(InetAddress localAddress, int port, boolean opt) throws SocketException {
        try {
            DatagramSocket sock = new DatagramSocket(null);
            sock.setReuseAddress(opt);
            sock.bind(new InetSocketAddress(localAddress, port));
            return sock;
        } catch (Throwable th) {
            // Fall back to a plain bound socket when address reuse cannot be configured
            return new DatagramSocket(port, localAddress);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
