/*
 * Reads and writes an AlgorithmIdentifier as a SEQUENCE with tag 48, holding an object identifier
 * and optional parameters of any tag. readContent returns the position reached whenever a child is
 * not yet done. writeTo encodes the children into a fresh DerParser and writes them under the
 * sequence tag.
 */
package app.text;

import nts.*;

/**
 * AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public class ValueNode extends BerReader {
    public ObjectIdentifier header = new ObjectIdentifier();
    public BerReader body = new BerReader();

    public ValueNode() {
        expectedTag = 48;
        // Parameters may carry any tag, so their tag check is turned off.
        body.checkTag = false;
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seq = new DerParser();
        header.writeTo(seq);
        // When no parameters were decoded, they are left out entirely.
        if (body.done) {
            body.writeTo(seq);
        }
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        pos = header.decode(data, pos);
        if (!header.done) {
            return pos;
        }
        // The parameters are optional: the end of the content (a definite length used up, or the
        // end-of-contents bytes) ends the sequence.
        if (atContentEnd(data, pos)) {
            return readEndOfContents(data, pos);
        }
        pos = body.decode(data, pos);
        if (!body.done) {
            return pos;
        }
        body.setExpectedTag();
        return readEndOfContents(data, pos);
    }
}
