/*
 * Decodes and encodes a HEADERS frame's header block. decode removes padding and the priority
 * field from the payload that BasePacket.decode leaves, then runs the remaining bytes through the
 * connection's HPACK decoder. encode HPACK-encodes connection.pendingHeaders and lets
 * BasePacket.encode frame the result. The encoder and decoder live on connection.log and carry
 * state from block to block, so frames must be handled in wire order.
 */
package app.text;

import com.twitter.hpack.Decoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * HTTP/2 HEADERS frame. The header block is HPACK (com.twitter.hpack) with the session's encoder and
 * decoder; flag 1 ends the stream, 4 the header block, 8 adds padding, 0x20 a priority field.
 */
public class HeadersFrame extends BasePacket {
    /** Connection-specific headers, which HTTP/2 does not carry (RFC 9113, 8.2.2). */
    public static final String[] connectionHeaders = {"connection", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade"};

    public Http2Connection connection;
    public boolean endHeaders = false;
    public Vector headers = new Vector();

    public HeadersFrame(Http2Connection connection) {
        this.connection = connection;
    }

    public boolean isEndOfStream() {
        return (flags & 1) == 1;
    }

    @Override
    public void decode(byte[] data) {
        super.decode(data);
        // With PADDED (0x8), payload[0] is the pad length, so the block starts one byte in and the
        // padding is cut from the end; for example, length 20 with pad 3 gives start 1 and end 17.
        int start = (flags & 0x8) == 8 ? 1 : 0;
        int end = length - (start == 1 ? payload[0] & 0xff : 0);
        // PRIORITY adds a 4-byte stream dependency and a 1-byte weight after the pad length, so
        // start moves on 5 more bytes.
        if ((flags & 0x20) == 0x20) {
            start += 5;
        }
        endHeaders = (flags & 4) == 4;
        headers = decodeItems(payload, start, end - start, connection);
        // The decoder is told that the block has ended only when END_HEADERS is set.
        if (endHeaders) {
            connection.log.headerDecoder.endHeaderBlock();
        }
    }

    /** The header block is the connection's pendingHeaders. */
    @Override
    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Object item : connection.pendingHeaders) {
                HeaderField field = (HeaderField) item;
                // Names are lowercased because HTTP/2 requires it. The false flag marks the value
                // as not sensitive.
                connection.log.headerEncoder.encodeHeader(out, Codec.getRawBytes(field.name.toLowerCase()), Codec.getRawBytes(field.value), false);
            }
        } catch (IOException e) {
            throw new ProtocolException(9, e.toString());
        }
        type = 1;
        payload = out.toByteArray();
        return super.encode();
    }

    /** Decodes count bytes of a header block (code 9, COMPRESSION_ERROR, when they are not HPACK). */
    public static Vector decodeItems(byte[] data, int offset, int count, Http2Connection connection) {
        Vector items = new Vector();
        Decoder decoder = connection.log.headerDecoder;
        try {
            decoder.decode(new ByteArrayInputStream(data, offset, count),
                    (name, value, sensitive) -> items.add(new HeaderField(Codec.bytesToString(name), Codec.bytesToString(value))));
        } catch (IOException e) {
            throw new ProtocolException(9, e.toString());
        }
        return items;
    }
}
