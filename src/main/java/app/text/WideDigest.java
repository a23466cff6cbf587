/*
 * Sets the shared 64-bit digest core to a 384-bit output with its own start state, which every
 * reset puts back.
 */
package app.text;

/** SHA-384 over the 64-bit SHA-2 core. */
public class WideDigest extends LongStateBase {
    public WideDigest() {
        outputBits = 384;
        reset();
    }

    @Override
    public Object clone() {
        // A fresh instance keeps the copy a WideDigest in its start state; copyTo then brings this
        // digest's state across.
        WideDigest copy = new WideDigest();
        copyTo(copy);
        return copy;
    }

    @Override
    public void reset() {
        super.reset();
        state[0] = 0xcbbb9d5dc1059ed8L;
        state[1] = 0x629a292a367cd507L;
        state[2] = 0x9159015a3070dd17L;
        state[3] = 0x152fecd8f70e5939L;
        state[4] = 0x67332667ffc00b31L;
        state[5] = 0x8eb44a8768581511L;
        state[6] = 0xdb0c2e0d64f98fa7L;
        state[7] = 0x47b5481dbefa4fa4L;
    }
}
