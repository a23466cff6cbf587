/*
 * isDone turns true once finishing has reached phase 2, or once a flush (phase 3) has been written
 * out; deflate sets drained.
 */
package app.text;

/** Phase of a DeflateEngine (0 running, 1 finish, 2 finished, 3 flush) and its pending output bits. */
public class DeflateState {
    public int phase = 0;
    public boolean drained = false;
    public BitBuffer2 bitBuffer = new BitBuffer2();

    public boolean isDone() {
        return phase == 2 || phase == 3 && drained;
    }
}
