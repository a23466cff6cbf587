/*
 * Encodes and decodes a tag-48 element made of an object identifier followed by a body whose
 * decoding depends on that identifier.
 */
package app.text;

import nts.*;

public class SegmentEncoder extends BerReader {
  public ObjectIdentifier headerParser = new ObjectIdentifier();
  public ChainedCodec bodyParser = new ChainedCodec(160);

  public SegmentEncoder() {
    this.expectedTag = 48;
  }

  @Override
  public void writeTo(DerParser buffer) {
    DerParser tempBuffer = new DerParser();
    this.headerParser.writeTo(tempBuffer);
    this.bodyParser.writeTo(tempBuffer);
    // Sets the outer tag before the buffered identifier and body are encoded and written out.
    tempBuffer.tagOverride = this.expectedTag;
    buffer.writeRaw(tempBuffer.toEncoded());
  }

  @Override
  public int readContent(byte[] data, int offset) {
    offset = this.headerParser.decode(data, offset);
    if (!this.headerParser.done)
      return offset;
    // Only two identifier values are accepted, each choosing the element passed to
    // processWithNext; an incomplete body returns the offset reached.
    if (this.headerParser.value.equals(KeyAlgorithmNames.stringConstant44)) {
      offset = this.bodyParser.processWithNext(data, offset, new Asn1Integer());
      if (!this.bodyParser.done)
          return offset;
    } else if (this.headerParser.value.equals(KeyAlgorithmNames.stringConstant45)) {
      offset = this.bodyParser.processWithNext(data, offset, new PlainDataPacket());
      if (!this.bodyParser.done)
          return offset;
    } else {
      // Any other identifier fails with code 224, with the unrecognised value appended to the
      // message.
      throw new CodedException(224, TextLookup.formatTriple15(860, 44, 58) + this.headerParser.value);
    }
    return readEndOfContents(data, offset);
  }
}
