/*
 * Reads and writes a BER SEQUENCE (tag 48) whose leading integer picks one of two forms: 1 is
 * followed by a nested element, 3 by bytes under context tag 128, and any other value is rejected.
 * After that come a body, an optional [0] element under tag 160, a footer, a terminator and an
 * optional [1] element under tag 161. readContent can be called again with more data. Each child
 * keeps its own progress and returns at once when done. The seenTag and seenFlag flags make the
 * check for each optional element happen only once.
 */
package app.text;

import nts.*;

public class AltTaggedSeqReader extends BerReader {
    public Asn1Integer prefix = new Asn1Integer();
    public BodyCodec nested = new BodyCodec();
    public Buffer128 alternative = new Buffer128();
    public ValueNode body = new ValueNode();
    public BerReader padding = new BerReader();
    public ValueNode footer = new ValueNode();
    public EmptyJsonStreamer terminator = new EmptyJsonStreamer();
    public BerReader tag;
    public boolean seenFlag;
    public boolean seenTag;

    public AltTaggedSeqReader() {
        tag = new BerReader();
        seenTag = false;
        seenFlag = seenTag;
        expectedTag = 48;
        // Both optional elements start absent; readContent sets definiteLength true on padding or
        // tag only when it finds their tag byte.
        padding.definiteLength = false;
        tag.definiteLength = false;
        padding.expectedTag = 160;
        tag.expectedTag = 161;
    }

    @Override
    public void writeTo(DerParser parser) {
        // Children write into a separate writer, so the whole contents can be wrapped as one value
        // under expectedTag at the end.
        DerParser w = new DerParser();
        w.writeInteger(prefix.value, prefix.expectedTag);
        // A prefix other than 1 or 3 writes no choice element at all.
        if (prefix.value == 1) {
            nested.writeTo(w);
        } else if (prefix.value == 3) {
            alternative.expectedTag = 128;
            w.writeTagBytes(alternative.content, 128);
        }
        body.writeTo(w);
        if (padding.definiteLength) {
            padding.expectedTag = 160;
            padding.writeTo(w);
        }
        footer.writeTo(w);
        w.writeTagBytes(terminator.content, terminator.expectedTag);
        if (tag.definiteLength) {
            tag.expectedTag = 161;
            w.writeTagBytes(tag.content, 161);
        }
        w.tagOverride = expectedTag;
        parser.writeEncoded(w.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        int next = prefix.decode(data, pos);
        // Until the integer is complete nothing else is read, and the caller gets back the
        // position to resume from.
        if (prefix.done) {
            if (prefix.value == 1) {
                next = nested.decode(data, next);
                if (!nested.done) {
                    return next;
                }
            } else if (prefix.value != 3) {
                throw new BerException(446, LiteralTable.message(664, 28, 3));
            } else {
                next = alternative.decode(data, next);
                if (!alternative.done) {
                    return next;
                }
            }
            next = body.decode(data, next);
            if (body.done) {
                // The byte after the body is peeked only once. If no byte is there yet, the method
                // returns so the peek happens on the next call. A byte of 160 (0xA0) marks the [0]
                // element present, and any other byte marks it absent.
                if (!seenTag) {
                    if (next < data.length) {
                        if ((data[next] & 0xff) == 160) {
                            padding.definiteLength = true;
                        } else {
                            padding.definiteLength = false;
                        }
                        seenTag = true;
                    } else {
                        return next;
                    }
                }
                if (padding.definiteLength) {
                    next = padding.decode(data, next);
                }
                next = footer.decode(data, next);
                if (footer.done) {
                    next = terminator.decode(data, next);
                    if (terminator.done) {
                        // With no bytes left the optional [1] element is not looked for. A
                        // definite-length sequence ends here, while an indefinite one waits in
                        // readEndOfContents for its two zero bytes.
                        if (next >= data.length) {
                            return readEndOfContents(data, next);
                        }
                        if (!seenFlag) {
                            // Only a tag byte of exactly 161 marks the optional [1] as present.
                            if ((data[next] & 0xff) == 161) {
                                tag.definiteLength = true;
                            } else {
                                tag.definiteLength = false;
                            }
                            seenFlag = true;
                        }
                        if (tag.definiteLength) {
                            next = tag.decode(data, next);
                        }
                        return readEndOfContents(data, next);
                    }
                }
            }
        }
        return next;
    }
}
