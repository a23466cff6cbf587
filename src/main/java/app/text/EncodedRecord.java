/*
 * Reads and writes a three-part tagged record (header, body, trailer) nested under outer tag 48,
 * and can reuse an earlier encoding verbatim.
 */
package app.text;

import nts.*;

public class EncodedRecord extends BerReader
{
	public TaggedSeqReader headerPart = new TaggedSeqReader();

	public ValueNode bodyPart = new ValueNode();

	public EcKeyMarker trailerPart = new EcKeyMarker();

	public byte[] cachedEncoding = null;

	public EncodedRecord()
	{
		this.expectedTag = 48;

	}

	@Override
	public void writeTo(DerParser out)
	{
		// A cached encoding is written unchanged and the three parts are skipped.
		byte[] encoding = this.cachedEncoding;
		if (encoding != null)
		{
			out.writeRaw(encoding);

		}
		else
		{
			DerParser inner = new DerParser();
			this.headerPart.writeTo(inner);
			this.bodyPart.writeTo(inner);
			BerReader trailer = this.trailerPart;
			// The trailer is written as a bit string of its content under the trailer's own tag.
			inner.writeBitString(trailer.content, trailer.expectedTag);
			inner.tagOverride = this.expectedTag;
			out.writeRaw(inner.toEncoded());

		}

	}

	@Override
	public int readContent(byte[] data, int offset)
	{
		// Parts decode in order, each starting at the offset the previous one reached; the first
		// part that is not done stops decoding at that offset.
		offset = this.headerPart.decode(data, offset);
		if (!this.headerPart.done)
		{
			return offset;

		}
		offset = this.bodyPart.decode(data, offset);
		if (!this.bodyPart.done)
		{
			return offset;

		}
		offset = this.trailerPart.decode(data, offset);
		return !this.trailerPart.done ? offset : this.readEndOfContents(data, offset);

	}

}
