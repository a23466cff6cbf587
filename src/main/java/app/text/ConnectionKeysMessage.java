package app.text;

import nts.*;

public class ConnectionKeysMessage
  extends BerReader
{
  public HeaderCodec primaryBlock;
  public SettingsNode secondaryBlock;
  public Asn1Value localKeys;
  public Asn1Value remoteKeys;
  
  public ConnectionKeysMessage()
  {
    primaryBlock = new HeaderCodec();
    secondaryBlock = new SettingsNode();
    localKeys = new Asn1Value();
    remoteKeys = new Asn1Value();
    primaryBlock.header.name = KeyAlgorithmNames.stringConstant47;
    primaryBlock.body.enabled = false;
    localKeys.tag = 20;
    remoteKeys.tag = 1;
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
      primaryBlock.setContent(reader.contentBytes);
    }
    if (readUnsignedByte(data, offset) == 161)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 161;
      offset = reader.decode(data, offset);
      secondaryBlock.setContent(reader.contentBytes);
    }
    if (readUnsignedByte(data, offset) == 162)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 162;
      offset = reader.decode(data, offset);
      localKeys.setContent(reader.contentBytes);
    }
    if (readUnsignedByte(data, offset) == 163)
    {
      BerReader reader = new BerReader();
      reader.expectedTag = 163;
      offset = reader.decode(data, offset);
      remoteKeys.setContent(reader.contentBytes);
    }
    done = true;
    return offset;
  }
  
  @Override
  public void writeTo(DerParser output)
  {
    DerParser sequence = new DerParser();
    if ((primaryBlock != null) && (!primaryBlock.header.name.equals(KeyAlgorithmNames.stringConstant47)))
    {
      DerParser element = new DerParser();
      primaryBlock.writeTo(element);
      element.tagOverride = 160;
      sequence.writeRaw(element.toEncoded());
    }
    if ((secondaryBlock != null) && (secondaryBlock.rootNode != null) && (!secondaryBlock.rootNode.header.name.equals(KeyAlgorithmNames.stringConstant47)))
    {
      DerParser element = new DerParser();
      secondaryBlock.writeTo(element);
      element.tagOverride = 161;
      sequence.writeRaw(element.toEncoded());
    }
    DerParser element = new DerParser();
    element.writeIntWithTag(localKeys.tag, localKeys.value);
    element.tagOverride = 162;
    sequence.writeRaw(element.toEncoded());
    element = new DerParser();
    element.writeIntWithTag(remoteKeys.tag, remoteKeys.value);
    element.tagOverride = 163;
    sequence.writeRaw(element.toEncoded());
    sequence.tagOverride = expectedTag;
    output.writeRaw(sequence.toEncoded());
  }
}
