/*
 * An unchecked coded error built from a message alone, which is passed on unchanged to
 * CodedException.
 */
package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class EngineException extends CodedException {
    public EngineException(String message) {
        super(message);
    }
}
