/*
 * Holds one HTTP/2 connection's shared state: settings and windows start at the protocol defaults,
 * frames are written straight to output, the HPACK encoder and decoder use the same 4096-byte
 * table size, and log and messages record events in the order they arrive.
 */
package app.text;

import com.twitter.hpack.Decoder;
import com.twitter.hpack.Encoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The HTTP/2 connection under an Http2Connection stream: the peer's settings and both flow-control
 * windows (HTTP/2's defaults until a SETTINGS frame changes them), the output the frames go to, the
 * HPACK contexts, a log and what the stream reports (writeMessage: 0 a header name/value Vector,
 * 1 end of headers, 2 data, 3 end of stream), kept in order as {kind, value} pairs.
 */
public class ProtocolSession2 {
    public int initialWindowSize = 65535;
    public int remoteWindowSize = 65535;
    public int localWindow = 65535;
    public int remoteWindow = 65535;
    public int maxPacketSize = 4096;
    public int sequenceNumber = 1;
    public int maxStreams = -1;
    public int maxPacketPayload = 16384;
    public int keepAliveInterval = -1;
    public Transport transport = new Transport();
    public OutputStream output;
    public Encoder headerEncoder = new Encoder(4096);
    /**
     * The decoder's maximum header size is Integer.MAX_VALUE, so no limit applies; its table size
     * matches the encoder's 4096.
     */
    public Decoder headerDecoder = new Decoder(Integer.MAX_VALUE, 4096);
    public Vector log = new Vector();
    public Vector messages = new Vector();

    public ProtocolSession2(OutputStream output) {
        this.output = output;
    }

    /**
     * Flushes after each frame so it is sent at once; an IOException comes back unchecked as a
     * CodedException.
     */
    public void write(byte[] frame) {
        try {
            output.write(frame);
            output.flush();
        } catch (IOException e) {
            throw new CodedException(e);
        }
    }

    /**
     * The label and text are separated by a space here, while sendCommandRequest joins them
     * without one.
     */
    public void sendSubsystemRequest(String text, String label) {
        log.add(label + " " + text);
    }

    public void sendCommandRequest(String text, String label) {
        log.add(label + text);
    }

    public void writeMessage(int kind, Object value) {
        // Each entry is an Object[] holding the kind as a boxed Integer and then the value.
        messages.add(new Object[] {kind, value});
    }

    public void setKeepAliveInterval(int value) {
        keepAliveInterval = value;
    }

    /** The transport's trace level: 1 and above log each header sent. */
    public static class Transport {
        public int logLevel = 0;
    }
}
