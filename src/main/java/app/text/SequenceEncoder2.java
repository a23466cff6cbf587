/*
 * Sequence reader that decodes every element with a fresh Bag from createChunk.
 */
package app.text;

/**
 * PKCS#12 SafeContents: SEQUENCE OF SafeBag.
 */
public class SequenceEncoder2 extends ChainedFilter {
    public SequenceEncoder2() {
        expectedTag = 48;
    }

    @Override
    public BerReader createChunk() {
        return new Bag();
    }
}
