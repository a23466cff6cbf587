package app.text;

import nts.*;

/**
 * Encodes a collection of 'chunk' elements under tag 49. 'chunks' must be
 * EmptyNode instances.
 */
public class SequenceEncoder extends ChainedFilter {
	{
		expectedTag = 49;
	}

	@Override
	public void writeTo(DerParser p) {
		DerParser container = new DerParser();
		for (int i = 0; i < chunks.size(); i++) {
			if (!(chunks.get(i) instanceof EmptyNode)) {
				throw new CodeException(222, LiteralTable.formatTriple9(120, 39, 125));
			}
			((EmptyNode) chunks.get(i)).writeTo(container);
		}
		container.tagOverride = expectedTag;
		p.writeRaw(container.toEncoded());
	}

	@Override
	public BerReader createChunk() {
		return new EmptyNode();
	}
}
