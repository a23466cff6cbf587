/*
 * Encodes and decodes a DER SEQUENCE made of three Dispatcher parts in a fixed order.
 */
package app.text;

import nts.*;

public class TripleSequence extends BerReader {

	public Dispatcher firstStage = new Dispatcher ();
	public Dispatcher secondStage = new Dispatcher ();
	public Dispatcher thirdStage = new Dispatcher ();
	
	public TripleSequence () { 
		expectedTag = 0x30;
	}

	@Override
	public void writeTo(DerParser p) {
		// The three stages are written into a temporary parser, so the whole body is emitted once
		// under the expected tag.
		DerParser tmpOut = new DerParser ();
		firstStage.writeTo(tmpOut);
		secondStage.writeTo(tmpOut);
		thirdStage.writeTo(tmpOut);
		tmpOut.tagOverride = expectedTag;
		p.writeRaw(tmpOut.toEncoded());
	}

	@Override
	public int readContent(byte[] encoded, int from) {
		// each stage returns the offset just past what it has read
		int pos = firstStage.decode(encoded, from);
		// Reading stops at the first stage that is not done, and the stages after it are left
		// unread.
		if (!firstStage.done) return pos;
		pos = secondStage.decode(encoded, pos);
		if (!secondStage.done) return pos;
		pos = thirdStage.decode(encoded, pos);
		if (!thirdStage.done) return pos;
		return readEndOfContents(encoded, pos);
	}

}
