/*
 * Runs the inherited 256-bit engine with a 224-bit output and its own eight starting words, which
 * reset installs after the superclass reset.
 */
package app.text;

public class Digest224Engine extends Sha256Digest {
    public Digest224Engine() {
        outputBits = 224;
        reset();
    }

    @Override
    public Object clone() {
        // Copying the state into a fresh instance lets the clone continue from the same point.
        Digest224Engine clone = new Digest224Engine();
        copyStateTo(clone);
        return clone;
    }

    @Override
    public void reset() {
        super.reset();
        state[0] = 0xC1059ED8;
        state[1] = 0x367CD507;
        state[2] = 0x3070DD17;
        state[3] = 0xF70E5939;
        state[4] = 0xFFC00B31;
        state[5] = 0x68581511;
        state[6] = 0x64F98FA7;
        state[7] = 0xBEFA4FA4;
    }
}
