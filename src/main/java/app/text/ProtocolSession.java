/*
 * Adds to MessageListener one method that takes default header text.
 */
package app.text;

/** A MessageListener that also receives the text a JsonStreamer writes. */
public interface ProtocolSession extends MessageListener {
    void setDefaultHeader(String text);
}
