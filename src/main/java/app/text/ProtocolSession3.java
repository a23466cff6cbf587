/*
 * Abstract owner of a ProxyConnection: subclasses supply the reset, warning, message and error
 * handlers, while cache and config hold per-peer partial messages and the receiver of finished
 * ones.
 */
package app.text;

import java.util.Hashtable;

/**
 * The component that owns a ProxyConnection and hears its events: connected (reset), warnings,
 * status messages and errors; length-prefixed messages are collected per peer ("host:port") in
 * cache and handed whole to config.
 */
public abstract class ProtocolSession3 implements ConnectionListener {
    public MessageListener errorHandler;
    public ProxyConnection writer;
    public Hashtable cache = new Hashtable();
    /**
     * config receives only whole messages, together with the sender's host and port.
     */
    public MessageSink config;

    public abstract void reset();

    public abstract void onWarning(int code, String message);

    public abstract void onMessage(String text, int code, String message);

    public abstract void onError(int code, String message);

    /** Receives one whole message and the peer it came from. */
    public interface MessageSink {
        void onMessage(byte[] message, String host, int port);
    }
}
