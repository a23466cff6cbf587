/*
 * Reads and writes a SEQUENCE (tag 48) of exactly two Dispatcher elements in order. readContent
 * decodes second only after first is done, and looks for end-of-contents only after both are;
 * otherwise it returns the resume position. writeTo encodes both into a separate writer and wraps
 * them under expectedTag.
 */
package app.text;

import nts.*;

public class PairReader extends BerReader {
    public Dispatcher first = new Dispatcher();
    public Dispatcher second = new Dispatcher();

    public PairReader() {
        expectedTag = 48;
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seqWriter = new DerParser();
        first.writeTo(seqWriter);
        second.writeTo(seqWriter);
        seqWriter.tagOverride = expectedTag;
        parser.writeEncoded(seqWriter.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        int next = first.decode(data, pos);
        if (first.done) {
            next = second.decode(data, next);
            if (second.done) {
                next = readEndOfContents(data, next);
            }
        }
        return next;
    }
}
