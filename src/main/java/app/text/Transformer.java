/*
 * Declares a chunked byte-array transform, a final call and a completion check.
 */
package app.text;

public interface Transformer {
    byte[] doFinal(byte[] input, int offset, int length);

    boolean isFinished();

    int transform(byte[] input, int offset, int length, byte[] output, int outOffset);
}
