/*
 * Callback pair: an error as code and message, progress as bytes and percent.
 */
package app.text;

/** Receives DeflateStream's errors and progress. */
public interface ProgressListener {
    void onError(int code, String message);

    void onProgress(long bytesDone, int percent);
}
