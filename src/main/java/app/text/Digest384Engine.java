/*
 * Keccak sponge with a 384-bit output and a 104-byte rate, which is 200 minus twice 48 bytes.
 */
package app.text;

public class Digest384Engine extends Keccak {
    public Digest384Engine() {
        outputBits = 384;
        rateBytes = 104;
        reset();
    }

    @Override
    public Object clone() {
        Digest384Engine clone = new Digest384Engine();
        copyTo(clone);
        return clone;
    }
}
