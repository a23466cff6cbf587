/*
 * accept is passed as an array so that a listener can answer by writing into it.
 */
package app.text;

/** Receives the TLS events of a connection: the server certificate to accept or refuse, and status text. */
public interface BaseListener {
    void fireSSLServerAuthentication(byte[] certificate, String subject, String issuer, String status, boolean[] accept);

    void fireSSLStatus(String status);
}
