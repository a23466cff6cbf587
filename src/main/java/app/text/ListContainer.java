/*
 * Holds a SEQUENCE (tag 48) whose element type, supplied by createChunk, is BagEntry, and writeTo
 * DER-encodes the chunks in list order.
 */
package app.text;

import nts.*;

public class ListContainer
  extends ChainedFilter
{
  public ListContainer()
  {
    expectedTag = 48;
  }
  
  @Override
  public BerReader createChunk()
  {
    return new BagEntry();
  }
  
  @Override
  public void writeTo(DerParser output)
  {
    int i = 0;
    DerParser sequence = new DerParser();
    while (i < chunks.size())
    {
      // A chunk of any other type aborts encoding with CodedException 222, and an empty list
      // writes an empty sequence.
      if (!(chunks.get(i) instanceof BagEntry)) {
        throw new CodedException(222, LiteralTable.formatTriple9(0, 38, 0));
      }
      ((BagEntry)chunks.get(i)).writeTo(sequence);
      i++;
    }
    sequence.tagOverride = expectedTag;
    output.writeEncoded(sequence.toEncoded());
  }
}
