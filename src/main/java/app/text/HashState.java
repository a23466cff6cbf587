/*
 * Implements RC4 as a KeyStream: init permutes the 256-entry state from the key, and each fill
 * call advances the indices x and y, so successive calls continue one keystream rather than
 * restarting it.
 */
package app.text;

/** The RC4 (ARCFOUR) state: init runs the key schedule, fill gives the keystream. */
public class HashState implements KeyStream {
    public int[] state = new int[256];
    public int x;
    public int y;

    public void init(byte[] key) {
        for (int i = 0; i < 256; i++) {
            state[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key bytes repeat cyclically, so key must hold at least one byte.
            j = (j + state[i] + (key[i % key.length] & 0xff)) & 0xff;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
        }
        x = 0;
        y = 0;
    }

    @Override
    public void fill(byte[] out) {
        for (int n = 0; n < out.length; n++) {
            x = (x + 1) & 0xff;
            y = (y + state[x]) & 0xff;
            int t = state[x];
            state[x] = state[y];
            state[y] = t;
            out[n] = (byte) state[(state[x] + state[y]) & 0xff];
        }
    }
}
