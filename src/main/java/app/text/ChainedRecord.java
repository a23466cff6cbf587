/*
 * Reads and writes an ASN.1 SEQUENCE (tag 48) holding an integer header, a BodyCodec body and an
 * EncryptedContent footer, in that fixed order.
 */
package app.text;

import nts.*;

/**
 * Three fields chained inside a single wrapping sequence tag: header, body, footer.
 */
public class ChainedRecord extends BerReader {
   public Asn1Integer header;
   public BodyCodec body;
   public EncryptedContent footer;

   public ChainedRecord() {
      header=new Asn1Integer();
      body=new BodyCodec();
      footer=new EncryptedContent();
      expectedTag=48;
   }

   @Override
   public int readContent(byte[] data,int offset) {
      // Each part decodes only after the previous part is done. On an unfinished part the offset
      // reached so far is returned, and end-of-contents is read only when all three are done.
      offset=header.decode(data,offset);
      if (!header.done) return offset;
      offset=body.decode(data,offset);
      if (!body.done) return offset;
      offset=footer.decode(data,offset);
      if (!footer.done) return offset;
      return readEndOfContents(data,offset);
   }

   @Override
   public void writeTo(DerParser writer) {
      // The fields are encoded into a separate writer so the whole content can be wrapped with tag
      // 48 before it is appended.
      DerParser inner=new DerParser();
      inner.writeInteger(header.value,header.expectedTag);
      body.writeTo(inner);
      footer.writeTo(inner);
      inner.tagOverride=expectedTag;
      writer.writeRaw(inner.toEncoded());
   }
}
