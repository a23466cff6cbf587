/*
 * Holds content that is written out under tag 2 when serialized.
 */
package app.text;

import nts.*;

public class Dispatcher extends BerReader
{
  public Dispatcher()
  {
    this.expectedTag = 2;
  }

  @Override
  public void writeTo(DerParser paramDerParser) {
    paramDerParser.writeBytesTagged(this.content, this.expectedTag);
  }
}
