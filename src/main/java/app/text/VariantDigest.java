/*
 * Sets the shared 64-bit digest core to a 224-bit output and gives it its own start state, which
 * every reset restores.
 */
package app.text;

/** SHA-512/224 over the 64-bit SHA-2 core. */
public class VariantDigest extends LongStateBase {
    public VariantDigest() {
        outputBits = 224;
        reset();
    }

    @Override
    public Object clone() {
        // A fresh instance keeps the copy's class as VariantDigest, with its start state already
        // set, before copyTo fills it from this one.
        VariantDigest copy = new VariantDigest();
        copyTo(copy);
        return copy;
    }

    @Override
    public void reset() {
        super.reset();
        state[0] = 0x8C3D37C819544DA2L;
        state[1] = 0x73E1996689DCD4D6L;
        state[2] = 0x1DFAB7AE32FF9C82L;
        state[3] = 0x679DD514582F9FCFL;
        state[4] = 0x0F6D2B697BD44DA8L;
        state[5] = 0x77E36F7304C48942L;
        state[6] = 0x3F9D85A86A1D36C8L;
        state[7] = 0x1112E6AD91D692A1L;
    }
}
