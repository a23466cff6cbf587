/*
 * Reads and writes a SEQUENCE made of an INTEGER header and a body packet. writeTo encodes both
 * into a separate DerParser, sets its tag to this codec's tag and writes the result as raw bytes;
 * readContent decodes header then body, stopping when either is incomplete.
 */
package app.text;

import nts.*;

/*************************************************************************
 * Constructed value made of a header value followed by a body.
 * Composes Asn1Value and PlainDataPacket.
 */
public class StructuredCodec extends BerReader
{
    public Asn1Integer headerCodec;
    public PlainDataPacket bodyCodec;

    public StructuredCodec()
    {
        super();
        headerCodec = new Asn1Integer();
        bodyCodec = new PlainDataPacket();
        // 48 (0x30) is the constructed SEQUENCE tag, used both on read and on write.
        super.expectedTag = 48;// SEQUENCE
    }

    @Override
    public void writeTo(DerParser parser)
    {
        DerParser deln = new DerParser();
        deln.writeInteger(headerCodec.value, headerCodec.expectedTag);
        bodyCodec.writeTo(deln);
        // The tag is set after the children are written so the finished encoding carries the
        // SEQUENCE tag.
        deln.tagOverride = expectedTag;
        parser.writeRaw(deln.toEncoded());
    }

    @Override
    public int readContent(byte[] b, int off)
    {
        off = headerCodec.decode(b, off);
        // An incomplete header returns the offset reached so far, so decoding can resume later.
        if(!headerCodec.done) return off;
        off = bodyCodec.decode(b, off);
        if(!bodyCodec.done) return off;
        // Only after both parts are done is the end-of-contents marker read.
        return readEndOfContents(b, off);
    }
}
