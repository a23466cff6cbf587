/*
 * Opens files for resumable writing and plain datagram sockets. openFile with total 0 starts from
 * an empty file. A nonzero total keeps at most the first total bytes of an existing file and
 * returns a handle positioned at total. setPacketData gives the packet a fresh copy of a slice of
 * the data. The connect and buffer-size hooks do nothing, and isDatagramOpen always returns false.
 */
package app.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import lombok.SneakyThrows;

/**
 * Default {@link SocketOps} implementation. Opens {@link RandomAccessFile}s
 * positioned for continued writing and plain {@link DatagramSocket}
 * instances; the socket option hooks do nothing.
 */
public class NetworkFileFactory implements SocketOps {
    /**
     * Suffix for temporary file names, incremented on each use so successive renames get distinct
     * names.
     */
    public static int renameCounter;

    @Override
    @SneakyThrows
    public RandomAccessFile openFile(String fileName, long total) {
        File f = new File(fileName);
        // A total of zero means starting over, so any existing file is deleted first.
        if (total == 0L) {
            if (f.exists()) {
                f.delete();
            }
            return new RandomAccessFile(fileName, "rw");
        } else {
            if (f.exists()) {
                // Keep only the first 'total' bytes of the existing file
                File temp = new File(StringBuilderUtil.newBuilder(fileName).append(renameCounter++).toString());
                f.renameTo(temp);

                FileInputStream  is = new FileInputStream(temp);
                FileOutputStream os = new FileOutputStream(fileName);
                long length = 0;
                do {
                    byte[] bytes = new byte[4096];
                    int i = is.read(bytes);
                    if (i == -1) {
                        break;
                    }
                    length += i;
                    boolean full = length >= total;
                    if (full) {
                        // Trims the last read so that exactly total bytes are written. For
                        // example, total 5000 with two 4096-byte reads gives length 8192, so i
                        // drops by 3192 to 904.
                        i -= length - total;
                    }
                    os.write(bytes, 0, i);
                } while (length < total);
                os.close();
                is.close();
                temp.delete();
            }

            RandomAccessFile raf = new RandomAccessFile(fileName, "rw");
            // Seeking beyond the end of a shorter file is allowed; the file grows when data is
            // written there.
            raf.seek(total);
            return raf;
        }
    }

    @Override
    public DatagramSocket openDatagramSocket(InetAddress localHost, int port, boolean connect) throws SocketException {
        // The connect flag is ignored; the socket is only bound to the local port and address.
        return new DatagramSocket(port, localHost);
    }

    @Override
    public void connectDatagram(DatagramSocket ds, InetAddress remoteHost, int remotePort) {
        // do nothing
    }

    @Override
    public boolean isDatagramOpen(DatagramSocket ds) {
        return false;
    }

    @Override
    public void setDatagramReceiveBuffer(DatagramSocket ds, int size) {
        // do nothing
    }

    @Override
    public void setDatagramSendBuffer(DatagramSocket ds, int size) {
        // do nothing
    }

    @Override
    public void setSocketReceiveBuffer(Socket s, int size) {}

    @Override
    public void setSocketSendBuffer(Socket s, int size) {}

    @Override
    public void setPacketData(DatagramPacket packet, byte[] data, int length, int initi) {
        byte[] payload = new byte[initi];
        // Copies initi bytes from data, starting at the index given by the length argument, into a
        // new array of exactly initi bytes.
        System.arraycopy(data, length, payload, 0, initi);
        packet.setData(payload);
        packet.setLength(initi);
    }
}
