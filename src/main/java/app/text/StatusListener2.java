/*
 * Callback pair: status as code and message, progress as bytes and percent.
 */
package app.text;

/** Receives StreamSession's errors and progress. */
public interface StatusListener2 {
    void reportStatus(int code, String message);

    void reportProgress(long bytesDone, int percent);
}
