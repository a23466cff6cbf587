package app.text;

/** A source of keystream bytes. */
public interface KeyStream {
    /** Fills out with the next out.length keystream bytes. */
    void fill(byte[] out);
}
