/*
 * Adds nothing to ObjectIdentifier; all behaviour is inherited.
 */
package app.text;

public class CipherAdapter extends ObjectIdentifier {
}
