/*
 * Keccak with fixed sizes that are set before reset, so the state is built for them.
 */
package app.text;

/**
 * Keccak configured for a 256-bit output with a 136-byte rate.
 */
public class PairedDigest extends Keccak {
    public PairedDigest() {
        this.outputBits = 256;
        this.rateBytes = 136;
        this.reset();
    }

    @Override
    public Object clone() {
        // The new instance already has the same sizes, and copyTo fills it from this one.
        PairedDigest copy = new PairedDigest();
        this.copyTo(copy);
        return copy;
    }
}
