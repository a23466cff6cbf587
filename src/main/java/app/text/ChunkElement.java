/*
 * Encodes a DER sequence made of an inner sequence of two object identifiers (a fixed one, then
 * name) and data as a bit string, and writes it raw into element.
 */
package app.text;

import nts.*;

public class ChunkElement extends BerReader {
  public String name;
  public byte[] data;
  
  public ChunkElement() {
    expectedTag = 48;
  }
  
  @Override
  public void writeTo(DerParser element) {
    DerParser tempBer = new DerParser();
    tempBer.setSequenceTag();
    tempBer.writeObjectId(KeyAlgorithmNames.stringConstant15);
    tempBer.writeObjectId(name);
    DerParser chunkBer = new DerParser();
    chunkBer.setSequenceTag();
    chunkBer.writeRaw(tempBer.toEncoded());
    chunkBer.writeBitStringBytes(data, 3);
    element.writeRaw(chunkBer.toEncoded());
  }
}
