package app.text;

import nts.*;

public class SequenceNode extends ChainedFilter {
	
	// class constructor sets node data
	public SequenceNode() {
		super();
		// The tag defaults to 0x31 and is written as the encoded tag via tagOverride in writeTo.
		this.expectedTag = 0x31;
	}
	
	@Override
	public void writeTo(final DerParser writer) {
		// encode each child element into a separate buffer
		final DerParser reader = new DerParser();
		for(int i = 0; i < this.chunks.size(); i++) {
			final Object obj = this.chunks.get(i);
			if(obj instanceof BerReader) {
				((BerReader)this.chunks.get(i)).writeTo(reader);
				continue;
			}
			
			// Any child that is not a BerReader stops the encoding with an exception, and nothing
			// is written to the outer writer.
			throw new CryptoException(0xde, LiteralTable.formatTriple15(0x0, 0x2e, 0x5d));
		}
		
		// finalize tag in stream
		reader.tagOverride = this.expectedTag;
		final byte[] buffer = reader.getEncodedBytes();
		writer.writeRaw(buffer);
	}
	
	@Override
	public BerReader createChunk() {
		return new BerReader();
	}
	
}
