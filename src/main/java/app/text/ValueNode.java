package app.text;

import nts.*;

/**
 * AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 */
public class ValueNode extends BerReader {
    public ObjectIdentifier header = new ObjectIdentifier();
    public BerReader body = new BerReader();
    public int start = -1;

    public ValueNode() {
        expectedTag = 48;
        body.checkTag = false;
    }

    @Override
    public void writeTo(DerParser parser) {
        DerParser seq = new DerParser();
        header.writeTo(seq);
        if (body.done) {
            body.writeTo(seq);
        }
        seq.tagOverride = expectedTag;
        parser.writeEncoded(seq.toEncoded());
    }

    @Override
    public int readContent(byte[] data, int pos) {
        if (start < 0) {
            start = pos;
        }
        pos = header.decode(data, pos);
        if (!header.done) {
            return pos;
        }
        // The parameters are optional: a definite length that is used up ends the sequence.
        if (!indefinite && pos >= start + contentLength) {
            done = true;
            return pos;
        }
        if (indefinite && pos + 1 < data.length && data[pos] == 0 && data[pos + 1] == 0) {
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
