package app.text;

import nts.*;

/**
 * Container whose entries are {@link CipherChain} elements. Encoding
 * delegates each entry to {@link CipherChain#writeTo}; any other kind of
 * entry is rejected.
 */
public class ChainedTransformList extends ChainedFilter {

    public ChainedTransformList() {
        expectedTag = 49;
    }

    @Override
    public void writeTo(DerParser der) {
       DerParser o = new DerParser();
       
       for (int i = 0; i < chunks.size(); i++) {
           if (!(chunks.get(i) instanceof CipherChain))
               throw new CodedException(222, LiteralTable.formatTriple15(92, 37, 117));
           ((CipherChain) chunks.get(i)).writeTo(o);
       }
       o.tagOverride = expectedTag;
       der.writeEncoded(o.toEncoded());
    }

    @Override
    public BerReader createChunk() {
        return new CipherChain();
    }
    
}
