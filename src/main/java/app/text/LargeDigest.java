/*
 * SHA-512 digest: it asks for all 512 output bits, then reset loads the start state, and clone
 * copies the running state into a new instance.
 */
package app.text;

/** SHA-512 over the 64-bit SHA-2 core. */
public class LargeDigest extends LongStateBase {
    public LargeDigest() {
        outputBits = 512;
        reset();
    }

    @Override
    public Object clone() {
        LargeDigest copy = new LargeDigest();
        copyTo(copy);
        return copy;
    }
}
