/*
 * DER SEQUENCE (tag 0x30) of three Asn1Integer children, decoded in order and encoded by writing
 * each child's content under its own tag.
 */
package app.text;

import nts.*;

// ########## CLASS ThreeBlockSequence ################################
public class ThreeBlockSequence extends BerReader {
	public Asn1Integer encoderNode0 = new Asn1Integer();
	public Asn1Integer encoderNode1 = new Asn1Integer();
	public Asn1Integer encoderNode2 = new Asn1Integer();


	public ThreeBlockSequence() {
		super();
		expectedTag = 0x30;
	}


	/**
	 * Child content bytes are written directly with writeBytesTagged, then the collected bytes are
	 * wrapped under the sequence tag by setting tagOverride before toEncoded.
	 */
	public void writeTo(DerParser encoder) {
		DerParser enc0 = new DerParser();
		enc0.writeBytesTagged(encoderNode0.content, encoderNode0.expectedTag);
		enc0.writeBytesTagged(encoderNode1.content, encoderNode1.expectedTag);
		enc0.writeBytesTagged(encoderNode2.content, encoderNode2.expectedTag);
		enc0.tagOverride = expectedTag;
		encoder.writeEncoded(enc0.toEncoded());
	}


	/**
	 * Each child is decoded only after the previous one is done, otherwise the position reached so
	 * far is returned; end-of-contents is read only once all three are complete.
	 */
	public int readContent(byte[] data, int pos) {
		pos = encoderNode0.decode(data, pos);
		if (encoderNode0.done) {
			pos = encoderNode1.decode(data, pos);
			if (encoderNode1.done) {
				pos = encoderNode2.decode(data, pos);
				if (encoderNode2.done) {
					pos = readEndOfContents(data, pos);
				}
			}
		}
		return pos;
	}

}
