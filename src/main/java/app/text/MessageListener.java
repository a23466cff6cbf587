/*
 * Callback to which a component gives each error, as a numeric code and a message.
 */
package app.text;

/** Receives the errors a component reports. */
public interface MessageListener {
    void notifyError(int code, String message);
}
