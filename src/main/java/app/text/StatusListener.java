/*
 * Callback pair: errors as code and message, progress as bytes and percent.
 */
package app.text;

/** Receives CodecStream's errors and progress. */
public interface StatusListener {
    void onMessage(int code, String message);

    void onProgress(long bytesDone, int percent);
}
