/*
 * DER SEQUENCE (tag 0x30) of an Asn1Integer, a ValueNode and an EcKeyMarker. Decoding follows that
 * order and stops at the first incomplete child.
 */
package app.text;

import nts.*;

// ########## CLASS ThreeFieldSequence ################################
public class ThreeFieldSequence extends BerReader {
	public Asn1Integer encoderNode0 = new Asn1Integer();
	public ValueNode decoderNode1 = new ValueNode();
	public EcKeyMarker encoderNode2 = new EcKeyMarker();


	public ThreeFieldSequence() {
		super();
		expectedTag = 0x30;
	}


	public void writeTo(DerParser encoder) {
		DerParser enc0 = new DerParser();
		encoderNode0.writeTo(enc0);
		decoderNode1.writeTo(enc0);
		// The third child's content is emitted through writeBitString under its own tag instead of
		// through its writeTo.
		enc0.writeBitString(encoderNode2.content, encoderNode2.expectedTag);
		enc0.tagOverride = expectedTag;
		encoder.writeEncoded(enc0.toEncoded());
	}


	public int readContent(byte[] data, int pos) {
		pos = encoderNode0.decode(data, pos);
		if (encoderNode0.done) {
			pos = decoderNode1.decode(data, pos);
			if (decoderNode1.done) {
				pos = encoderNode2.decode(data, pos);
				if (encoderNode2.done) {
					pos = readEndOfContents(data, pos);
				}
			}
		}
		return pos;
	}

}
