/*
 * Hash state with a 256-bit output. Its reset loads eight fixed 64-bit words into state after the
 * base reset. clone copies the current state into a fresh instance.
 */
package app.text;

public class LongStateHash extends LongStateBase {
    public LongStateHash() {
        outputBits = 256;
        reset();
    }

    @Override
    public Object clone() {
        LongStateHash lsh = new LongStateHash();
        copyTo(lsh);
        return lsh;
    }

    @Override
    public void reset() {
        super.reset();
        state[0] = 2463787394917988140L;
        state[1] = -6965556091613846334L;
        state[2] = 2563595384472711505L;
        state[3] = -7622211418569250115L;
        state[4] = -7626776825740460061L;
        state[5] = -4729309413028513390L;
        state[6] = 3098927326965381290L;
        state[7] = 1060366662362279074L;
    }
}
