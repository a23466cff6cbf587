/*
 * Declares no methods; implementing it only marks a type.
 */
package app.text;

public interface CipherMarker {
}
