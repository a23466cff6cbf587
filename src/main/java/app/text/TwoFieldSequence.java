/*
 * DER SEQUENCE (tag 0x30) of an ExtraCodec followed by a PlainDataPacket.
 */
package app.text;

import nts.*;

// ########## CLASS TwoFieldSequence ##################################
// encapsulates two children
public class TwoFieldSequence extends BerReader {
	public ExtraCodec encoderNode0 = new ExtraCodec();
	public PlainDataPacket decoderNode1 = new PlainDataPacket();


	public TwoFieldSequence() {
		super();
		expectedTag = 0x30;
	}


	public void writeTo(DerParser encoder) {
		DerParser enc0 = new DerParser();
		encoderNode0.writeTo(enc0);
		decoderNode1.writeTo(enc0);
		enc0.tagOverride = expectedTag;
		encoder.writeEncoded(enc0.toEncoded());
	}


	/**
	 * Stops and returns the current position if a child is incomplete; end-of-contents is read
	 * only after both children are done.
	 */
	public int readContent(byte[] data, int pos) {
		pos = encoderNode0.decode(data, pos);
		if (encoderNode0.done) {
			pos = decoderNode1.decode(data, pos);
			if (decoderNode1.done) {
				pos = readEndOfContents(data, pos);
			}
		}
		return pos;
	}

}
