/*
 * Reads and writes a SEQUENCE (tag 48) with an optional [0] header under tag 160 and six required
 * elements, from signature to terminator, in fixed order. It ends with optional [1], [2] and [3]
 * elements under tags 161, 162 and 163. Each optional element's presence is held in its
 * definiteLength flag, which writeTo reads to decide whether to emit it. readContent is resumable:
 * each required child must be done before the next is read. The seen1 to seen3 flags make each
 * trailing tag be checked only once.
 */
package app.text;

import nts.*;

public class TaggedSeqReader extends BerReader {
    public boolean seen2;
    public boolean seen3;
    public BerReader tagged1 = new BerReader();
    public BerReader tagged2 = new BerReader();
    public BerReader tagged3;
    public boolean seen1;
    public ChainedCodec header = new ChainedCodec(160);
    public ByteSegment signature = new ByteSegment();
    public ValueNode trailer = new ValueNode();
    public RawBytesNode body = new RawBytesNode();
    public RawBytesNode padding = new RawBytesNode();
    public RawBytesNode footer = new RawBytesNode();
    public RawBytesNode terminator = new RawBytesNode();


    public TaggedSeqReader() {
        expectedTag = 48;
        tagged3 = new BerReader();
        tagged1.expectedTag = 161;
        tagged2.expectedTag = 162;
        tagged3.expectedTag = 163;
        // All three trailing elements start absent; readContent sets definiteLength true only when
        // the matching tag byte is seen, and never back to false.
        tagged1.definiteLength = tagged2.definiteLength = tagged3.definiteLength = false;
        header.next = new Asn1Integer();
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seqParser = new DerParser();
        if (header.definiteLength) {
            header.writeTo(seqParser);
        }
        signature.writeTo(seqParser);
        trailer.writeTo(seqParser);
        body.writeTo(seqParser);
        padding.writeTo(seqParser);
        footer.writeTo(seqParser);
        terminator.writeTo(seqParser);
        seqParser.tagOverride = expectedTag;
        // Each present tagged element writes its content bytes again under its fixed tag, and its
        // expectedTag is set back to that tag first.
        if (tagged1.definiteLength) {
            tagged1.expectedTag = 161;
            seqParser.writeTagBytes(tagged1.content, 161);
        }
        if (tagged2.definiteLength) {
            tagged2.expectedTag = 162;
            seqParser.writeTagBytes(tagged2.content, 162);
        }
        if (tagged3.definiteLength) {
            tagged3.expectedTag = 163;
            seqParser.writeTagBytes(tagged3.content, 163);
        }
        parser.writeEncoded(seqParser.toEncoded());
    }

    @Override
    public int readContent(byte[] bytes, int i) {
        // With no byte at i, nothing is read and i is returned unchanged.
        if (i < bytes.length) {
            // The header counts as present only when the next byte is 160 (0xA0). Once the header
            // is done, this check no longer changes its flag.
            if ((bytes[i] & 0xff) == 160) {
                i = header.decode(bytes, i);
            } else if (!header.done) {
                header.definiteLength = false;
            }
            i = signature.decode(bytes, i);
            if (signature.done) {
                i = trailer.decode(bytes, i);
                if (trailer.done) {
                    i = body.decode(bytes, i);
                    if (body.done) {
                        i = padding.decode(bytes, i);
                        if (padding.done) {
                            i = footer.decode(bytes, i);
                            if (footer.done) {
                                i = terminator.decode(bytes, i);
                                if (terminator.done) {
                                    // The next byte is checked once for 161; if the data ends
                                    // here, the method returns so the check can be made when more
                                    // bytes arrive. For example, a following byte of 0x30 leaves
                                    // [1] absent, and that same byte is then checked against 162
                                    // and 163.
                                    if (!seen1) {
                                        if (i < bytes.length) {
                                            if ((bytes[i] & 0xff) == 161) {
                                                tagged1.definiteLength = true;
                                            }
                                            seen1 = true;
                                        } else {
                                            return i;
                                        }
                                    }
                                    if (tagged1.definiteLength) {
                                        i = tagged1.decode(bytes, i);
                                    }
                                    if (!seen2) {
                                        if (i < bytes.length) {
                                            if ((bytes[i] & 0xff) == 162) {
                                                tagged2.definiteLength = true;
                                            }
                                            seen2 = true;
                                        } else {
                                            return i;
                                        }
                                    }
                                    if (tagged2.definiteLength) {
                                        i = tagged2.decode(bytes, i);
                                    }
                                    if (!seen3) {
                                        if (i < bytes.length) {
                                            if ((bytes[i] & 0xff) == 163) {
                                                tagged3.definiteLength = true;
                                            }
                                            seen3 = true;
                                        } else {
                                            return i;
                                        }
                                    }
                                    if (tagged3.definiteLength) {
                                        i = tagged3.decode(bytes, i);
                                    }
                                    // Only after the optional elements does readEndOfContents
                                    // finish the sequence or, for an indefinite length, wait for
                                    // its two zero bytes.
                                    i = readEndOfContents(bytes, i);
                                }
                            }
                        }
                    }
                }
            }
        }
        return i;
    }
}
