/*
 * Single-slot handoff guarded by connection.lock: a non-zero eventType marks a pending event, and
 * clearing it with notifyAll releases the waiting thread. Only one event can be in flight per
 * dispatcher.
 */
package app.text;

/**
 * Carries one connection event from another thread to the connection's owner thread: the other
 * thread fills the fields and waits (ProxyConnection.notifyAndWait) until the owner thread replays
 * the call in dispatchEvent and sets eventType back to 0.
 */
public class SslEventDispatcher {
    public final ProxyConnection connection;
    /** 0 none, 2 TLS status, 3 server certificate, 4 connect result, 5 error, 6 socket change, 7 status, 8 close. */
    public int eventType;
    public byte[] certificateData;
    public String certSubject;
    public String certIssuer;
    public String message;
    public String text;
    /**
     * An array, so a value the certificate handler stores in it is seen by everyone holding the
     * same array.
     */
    public boolean[] accept;
    public CodedException error;
    public Object currentSocket;
    public Object replacementSocket;

    public SslEventDispatcher(ProxyConnection connection) {
        this.connection = connection;
    }

    /** Replays the pending event; only the owner thread (or any thread when there is no owner) does. */
    public void dispatchEvent() {
        Thread owner = connection.owner;
        // Other threads return without touching the event and leave it for the owner; with no
        // owner, any thread may replay it.
        if (eventType == 0 || (owner != null && Thread.currentThread() != owner))
            return;
        synchronized (connection.lock) {
            try {
                switch (eventType) {
                    case 2:
                        connection.fireSSLStatus(message);
                        break;
                    case 3:
                        connection.fireSSLServerAuthentication(certificateData, certSubject, certIssuer, message, accept);
                        break;
                    case 4:
                        connection.failWith(error);
                        break;
                    case 5:
                        connection.handleError(error);
                        break;
                    case 6:
                        connection.handleSocketError(error, currentSocket, replacementSocket);
                        break;
                    case 7:
                        connection.reportStatus(text, error);
                        break;
                    case 8:
                        connection.handleClose(error);
                        break;
                }
            } finally {
                eventType = 0;
                connection.lock.notifyAll();
            }
        }
    }
}
