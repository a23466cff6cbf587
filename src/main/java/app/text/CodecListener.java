/*
 * A three-method callback: errors arrive with a numeric code, and entries arrive with a name, a
 * value and an integer kind.
 */
package app.text;

/** Receives CodecSession's errors, each header entry it reads, and the header's type and algorithm. */
public interface CodecListener {
    void notifyError(int code, String message);

    void onEntry(String name, String value, int kind);

    void onComplete(String type, String algorithm);
}
