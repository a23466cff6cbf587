/*
 * Decodes one frame into its own headers vector, replacing rather than appending. When flag 4 is
 * set, it tells the connection's shared header decoder that the header block is complete.
 */
package app.text;

import java.util.Vector;

/** HTTP/2 CONTINUATION frame: more of a header block (flag 4 ends it), decoded into headers. */
public class ContinuationFrame extends BasePacket {
    public Http2Connection connection;
    public Vector headers = new Vector();

    public ContinuationFrame(Http2Connection connection) {
        this.connection = connection;
    }

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        headers = HeadersFrame.decodeItems(payload, 0, length, connection);
        if ((flags & 4) == 4) {
            connection.log.headerDecoder.endHeaderBlock();
        }
    }
}
