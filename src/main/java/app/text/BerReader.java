/*
 * Base BER decoder and encoder for one tag-length-value element, extended by subclasses that
 * override readContent and writeTo for structured content. decode is resumable: it reads the
 * header first and keeps the parsed tag and length in fields. On later calls it goes straight to
 * readContent, so a caller can call again with the position it got back. done marks completion,
 * after which decode returns the position unchanged. finish is the hook run when content
 * completes.
 */
package app.text;

import nts.*;

public class BerReader {
    public int expectedTag = 5;
    public byte[] content = new byte[0];
    public boolean checkTag = true;
    /**
     * Not read by this class; subclasses use it as the flag that an optional element is present,
     * both when decoding and when writing.
     */
    public boolean definiteLength = true;

    public int headerLength = 0;
    public int tagByte = 0;
    public int contentLength = 0;
    public boolean indefinite = false;
    public boolean hasLength = false;
    public boolean done = false;
    /** Where the content starts in the data the header was read from. */
    public int contentStart = 0;

    public int decode(byte[] data, int pos) {
        if (done) {
            return pos;
        }
        if (!hasLength) {
            pos = readHeader(data, pos);
            if (hasLength) {
                contentStart = pos;
                // A definite length of zero ends the element right after the header, with no tag
                // check and no readContent call.
                if ((indefinite || contentLength != 0)) {
                    // Bit 0x20 (constructed) is masked off on both sides, so expectedTag 48 (0x30)
                    // also accepts a tag byte of 16 (0x10).
                    if (checkTag && ((tagByte & ~0x20) != (expectedTag & ~0x20))) {
                        throw new BerException(222, MessageStrings.get(64, 29, 14) + expectedTag + MessageStrings.get(93, 8, 68) + tagByte);
                    }
                    pos = readContent(data, pos);
                } else {
                    done = true;
                    return pos;
                }
            } else {
                return pos;
            }
        } else {
            pos = readContent(data, pos);
        }
        if (done) {
            finish();
        }
        return pos;
    }

    public EncodedChunk encodeTlv() {
        DerParser w = new DerParser();
        writeTo(w);
        return w.toEncoded();
    }

    // Consumes the two zero bytes that end an indefinite-length value.
    public int readEndOfContents(byte[] data, int pos) {
        // With an indefinite length and fewer than two bytes left, the position is returned with
        // done still false, so the call can be repeated once more data arrives. A definite length
        // finishes at once.
        if (indefinite) {
            if ((pos + 1) < data.length) {
                int b1 = data[pos] & 0xFF;
                pos++;
                int b2 = readUnsignedByte(data, pos);
                if (b1 == 0 && b2 == 0) {
                    pos++;
                } else {
                    throw new BerException(446, MessageStrings.get(101, 15, 113));
                }
            } else {
                return pos;
            }
        }
        done = true;
        return pos;
    }

    /** Whether pos is at the end of the content: the end-of-contents bytes, or contentLength used up. */
    public boolean atContentEnd(byte[] data, int pos) {
        return indefinite ? pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0 : pos >= contentStart + contentLength;
    }

    public void setExpectedTag() {
        // Adopts the tag last read, so writeTo re-emits the element under the tag it was decoded
        // with.
        expectedTag = tagByte;
    }

    public void writeTo(DerParser parser) {
        parser.writeTagBytes(content, expectedTag);
    }

    public void decodeComplete(byte[] data) {
        decode(data, 0);
        if (!done) {
            throw new BerException(447, MessageStrings.get(0, 13, 120));
        }
    }

    public int readContent(byte[] data, int pos) {
        if (!indefinite) {
            // Content is copied only once all contentLength bytes are present; otherwise pos comes
            // back unchanged and done stays false.
            if (hasLength && ((pos + contentLength) <= data.length)) {
                content = Codec.copyRange(data, pos, contentLength);
                pos += contentLength;
                done = true;
                pos = readEndOfContents(data, pos);
            }
        } else {
            throw new BerException(702, MessageStrings.get(13, 16, 16));
        }
        return pos;
    }

    public byte[] encodeBytes() {
        DerParser w = new DerParser();
        writeTo(w);
        return w.toEncoded().data;
    }

    public void finish() {
    }

    public int readHeader(byte[] data, int pos) {
        // With fewer than two bytes the tag and first length byte are not both there, so nothing
        // is consumed.
        if ((data.length - pos) < 2) {
            return pos;
        }
        tagByte = readUnsignedByte(data, pos);
        pos++;
        if ((tagByte & 0x1F) == 0x1F) {
            throw new BerException(305, MessageStrings.get(29, 20, 113));
        }
        int lenByte = readUnsignedByte(data, pos);
        pos++;
        // A tag byte and length byte that are both zero, ignoring bit 0x20, form the
        // end-of-contents pair. This marks the reader done without setting hasLength.
        done = ((tagByte & ~0x20) == 0) && ((lenByte & ~0x20) == 0);
        if (done) {
            return pos;
        }

        int headerLen = 2;

        // In the long form the low seven bits count the length bytes that follow, at most four,
        // and a count of zero means indefinite length. For example, 0x82 0x01 0x00 gives
        // contentLength 256 and headerLength 4.
        if ((lenByte & 0x80) > 0) {
            lenByte &= ~0x80;
            indefinite = lenByte == 0;
            if (indefinite) {
                hasLength = true;
                return pos;
            }
            if (lenByte > 4) {
                throw new BerException(446, MessageStrings.get(49, 15, 65));
            }
            contentLength = 0;
            if ((pos + lenByte) <= data.length) {
                int i = 0;
                while (i < lenByte) {
                    contentLength = (contentLength << 8) | readUnsignedByte(data, pos);
                    headerLen++;
                    i++;
                    pos++;
                }
            } else {
                // Not all length bytes are present yet, so the position goes back to the tag byte
                // and the whole header is read again on a later call.
                return pos - 2;
            }
        } else {
            contentLength = lenByte;
        }
        hasLength = true;
        headerLength = headerLen;
        return pos;
    }

    public int readUnsignedByte(byte[] data, int pos) {
        return data[pos] & 0xFF;
    }
}
