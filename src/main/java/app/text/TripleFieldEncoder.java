package app.text;

import nts.*;

/** 
 * Container with 3 elements.
 */
public class TripleFieldEncoder extends BerReader {
	public Asn1Integer firstElement;
	public ParameterElement secondElement;
	public BagEntry thirdElement;

	public TripleFieldEncoder() {
		firstElement = new Asn1Integer();
		secondElement = new ParameterElement();
		thirdElement = new BagEntry();
		expectedTag = 48;
		thirdElement = new BagEntry(null);
	}

	@Override
	public void writeTo(DerParser p) {
		DerParser container = new DerParser();
		container.writeIntWithTag(firstElement.tag, firstElement.value);
		secondElement.writeTo(container);
		thirdElement.writeTo(container);
		container.tagOverride = expectedTag;
		p.writeRaw(container.toEncoded());
	}

	@Override
	public int readContent(byte[] bytes, int i) {
		int j = i;
		j = firstElement.decode(bytes, j);
		if (!firstElement.matched) {
			return j;
		}
		j = secondElement.decode(bytes, j);
		if (!secondElement.matched) {
			return j;
		}
		j = thirdElement.decode(bytes, j);
		if (!thirdElement.matched) {
			return j;
		}
		return readEndOfContents(bytes, j);
	}


}
