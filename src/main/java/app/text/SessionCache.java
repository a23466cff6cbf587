package app.text;

/** A TLS session kept by the handshake engine so a later connection can resume it. */
public class SessionCache {
}
