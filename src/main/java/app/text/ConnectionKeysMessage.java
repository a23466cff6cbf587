/*
 * Decodes and encodes a SEQUENCE (tag 48) holding up to four context-tagged fields, [0] to [3] as
 * tags 160 to 163. readContent consumes a field only if its tag sits at the current offset, in
 * that fixed order, and leaves absent fields at their constructor defaults. writeTo omits the
 * first two fields while their header still holds KeyAlgorithmNames.stringConstant47, the
 * constructor's unset marker, but it always writes both integers.
 */
package app.text;

import nts.*;

public class ConnectionKeysMessage
  extends BerReader
{
  public ValueNode primaryBlock;
  public SettingsNode secondaryBlock;
  public Asn1Integer localKeys;
  public Asn1Integer remoteKeys;
  
  public ConnectionKeysMessage()
  {
    primaryBlock = new ValueNode();
    secondaryBlock = new SettingsNode();
    localKeys = new Asn1Integer();
    remoteKeys = new Asn1Integer();
    primaryBlock.header.value = KeyAlgorithmNames.stringConstant47;
    primaryBlock.body.done = false;
    // These defaults of 20 and 1 are what writeTo emits when decoded data carried no [2] or [3]
    // field.
    localKeys.value = 20;
    remoteKeys.value = 1;
    expectedTag = 48;
  }
  
  @Override
  public int readContent(byte[] data, int offset)
  {
    if ((data[offset] & 0xFF) == 160)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 160;
      offset = reader.decode(data, offset);
      primaryBlock.decodeComplete(reader.content);
    }
    // Each check reads at the offset left by the previous field, so a field out of order is not
    // consumed. Data starting with 162, for example, skips both blocks and decodes localKeys.
    if (readUnsignedByte(data, offset) == 161)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 161;
      offset = reader.decode(data, offset);
      secondaryBlock.decodeComplete(reader.content);
    }
    if (readUnsignedByte(data, offset) == 162)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 162;
      offset = reader.decode(data, offset);
      localKeys.decodeComplete(reader.content);
    }
    if (readUnsignedByte(data, offset) == 163)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 163;
      offset = reader.decode(data, offset);
      remoteKeys.decodeComplete(reader.content);
    }
    // This is set even when none of the four tags was found, and the offset is then returned
    // unchanged.
    done = true;
    return offset;
  }
  
  @Override
  public void writeTo(DerParser output)
  {
    DerParser sequence = new DerParser();
    if ((primaryBlock != null) && (!primaryBlock.header.value.equals(KeyAlgorithmNames.stringConstant47)))
    {
      DerParser element = new DerParser();
      primaryBlock.writeTo(element);
      element.tagOverride = 160;
      sequence.writeRaw(element.toEncoded());
    }
    if ((secondaryBlock != null) && (secondaryBlock.rootNode != null) && (!secondaryBlock.rootNode.header.value.equals(KeyAlgorithmNames.stringConstant47)))
    {
      DerParser element = new DerParser();
      secondaryBlock.writeTo(element);
      element.tagOverride = 161;
      sequence.writeRaw(element.toEncoded());
    }
    DerParser element = new DerParser();
    element.writeInteger(localKeys.value, localKeys.expectedTag);
    element.tagOverride = 162;
    sequence.writeRaw(element.toEncoded());
    element = new DerParser();
    element.writeInteger(remoteKeys.value, remoteKeys.expectedTag);
    element.tagOverride = 163;
    sequence.writeRaw(element.toEncoded());
    sequence.tagOverride = expectedTag;
    output.writeRaw(sequence.toEncoded());
  }
}
