/*
 * Three callbacks: an error, one entry per header field with its kind, and a format and type
 * result.
 */
package app.text;

/** Receives CryptoSession's errors, each header entry it reads, and the header's content and key names. */
public interface SessionListener {
    void notifyError(int code, String message);

    void onEntry(String name, String value, int kind);

    void onResult(String format, String type);
}
