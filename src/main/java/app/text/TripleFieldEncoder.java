/*
 * Models a sequence with tag 48 holding an integer, a body and a bag entry, written in that order
 * and read back in that order.
 */
package app.text;

import nts.*;

/** 
 * Container with 3 elements.
 */
public class TripleFieldEncoder extends BerReader {
	public Asn1Integer firstElement;
	public BodyCodec secondElement;
	public BagEntry thirdElement;

	public TripleFieldEncoder() {
		firstElement = new Asn1Integer();
		secondElement = new BodyCodec();
		thirdElement = new BagEntry();
		expectedTag = 48;
		thirdElement = new BagEntry();
	}

	@Override
	public void writeTo(DerParser p) {
		// The elements go into a child parser whose output, tagged with expectedTag, is then
		// passed to p as raw bytes.
		DerParser container = new DerParser();
		container.writeInteger(firstElement.value, firstElement.expectedTag);
		secondElement.writeTo(container);
		thirdElement.writeTo(container);
		container.tagOverride = expectedTag;
		p.writeRaw(container.toEncoded());
	}

	@Override
	public int readContent(byte[] bytes, int i) {
		int j = i;
		j = firstElement.decode(bytes, j);
		// Each check returns the offset reached when an element is incomplete, so no later element
		// is decoded after a partial one; readEndOfContents runs only after all three are done.
		if (!firstElement.done) {
			return j;
		}
		j = secondElement.decode(bytes, j);
		if (!secondElement.done) {
			return j;
		}
		j = thirdElement.decode(bytes, j);
		if (!thirdElement.done) {
			return j;
		}
		return readEndOfContents(bytes, j);
	}


}
