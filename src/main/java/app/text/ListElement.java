/*
 * Encodes a list as the joined encodings of its chunks, each of which must be a
 * ChainedTransformList or SdkException 222 is thrown, retagged with expectedTag and written raw
 * into the parent.
 */
package app.text;

import nts.*;

public class ListElement extends ChainedFilter {

	public ListElement() {
		expectedTag = 48;
	}

	@Override
	public void writeTo(DerParser parentElement) {
		DerParser tempBer = new DerParser();
		for (int i = 0; i < chunks.size(); i++) {
			if (!(chunks.get(i) instanceof ChainedTransformList)) {
				throw new SdkException(222, LiteralTable.formatTriple15(129, 37, 75));
			}
			((ChainedTransformList) chunks.get(i)).writeTo(tempBer);
		}
		tempBer.tagOverride = expectedTag;
		parentElement.writeRaw(tempBer.toEncoded());
	}

	@Override
	public BerReader createChunk() {
		return new ChainedTransformList();
	}
}
