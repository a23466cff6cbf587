/*
 * Models a sequence with tag 48 holding an integer and then encrypted content, written in that
 * order and read back in that order.
 */
package app.text;

import nts.*;

/**
 * Container for a sequence with 2 mixed items - integer and encrypted content
 * 
 */
public class PairFieldEncoder extends BerReader {
	public Asn1Integer firstElement;
	public EncryptedContent secondElement;

	public PairFieldEncoder() {
		firstElement = new Asn1Integer();
		secondElement = new EncryptedContent();
		expectedTag = 48;
	}

	@Override
	public void writeTo(DerParser p) {
		// The children are written into a separate parser first, so the tag override wraps their
		// combined encoding as one element.
		DerParser container = new DerParser();
		container.writeInteger(firstElement.value, firstElement.expectedTag);
		secondElement.writeTo(container);
		container.tagOverride = expectedTag;
		p.writeEncoded(container.toEncoded());
	}

	@Override
	public int readContent(byte[] bytes, int i) {
		int k = i;
		k = firstElement.decode(bytes, k);
		// Returns the offset reached when the integer is not fully decoded, so the content is read
		// only after it completes.
		if (!firstElement.done) {
			return k;
		}
		k = secondElement.decode(bytes, k);
		if (!secondElement.done) {
			return k;
		}
		return readEndOfContents(bytes, k);
	}

}
