/*
 * Marker subtype of ConnectionListener that declares no members of its own.
 */
package app.text;

public interface CipherSpec extends ConnectionListener {
}
