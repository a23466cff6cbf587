/*
 * Reads and writes a DER SEQUENCE (tag 0x30) holding an object identifier, an optional element
 * tagged 0x01 and a PlainDataPacket. decoderNode1.definiteLength acts as the presence flag for the
 * optional element both when decoding and when encoding.
 */
package app.text;

import nts.*;

// ########## CLASS OptionalFieldSequence #############################
public class OptionalFieldSequence
	extends BerReader
{
	public ObjectIdentifier     encoderNode0 = new ObjectIdentifier();
	public BerReader          decoderNode1 = new BerReader();
	public PlainDataPacket         encoderNode2 = new PlainDataPacket();
	/**
	 * Set once the optional element's presence has been decided, so later readContent calls on the
	 * same object do not inspect the byte again.
	 */
	public boolean flagRead = false;


	public OptionalFieldSequence() {
		super();
		expectedTag = 0x30;
		decoderNode1.expectedTag = 0x01;
	}


	public void writeTo(DerParser encoder) {
		DerParser enc0 = new DerParser();
		encoderNode0.writeTo(enc0);
		if (decoderNode1.definiteLength)
			decoderNode1.writeTo(enc0);
		encoderNode2.writeTo(enc0);
		enc0.tagOverride = expectedTag;
		encoder.writeEncoded(enc0.toEncoded());
	}


	/**
	 * Returns early, with the position reached, whenever a child is not yet complete.
	 */
	public int readContent(byte[] data, int pos) {
		pos = encoderNode0.decode(data, pos);
		if (!encoderNode0.done)
			return pos;
		
		if(flagRead==false)
		{
			
			// At the end of the data the decision is postponed and flagRead stays false.
			if(pos >= data.length)
				return pos;
			
			if((data[pos] & 0xff) == 0x01)
				decoderNode1.definiteLength = true;
			else
				decoderNode1.definiteLength = false;
			flagRead = true;
		}
		if (decoderNode1.definiteLength)
			pos = decoderNode1.decode(data, pos); 
		pos = encoderNode2.decode(data, pos);  
		if (!encoderNode2.done)
			return pos;
		pos = readEndOfContents(data, pos);
		return pos;
	}
}
