/*
 * Pairs one of these codes with a message; JsonCore raises all its parse errors with 201.
 */
package app.text;

/** Error of JsonStreamer: 201 bad input, 202 refused, 304/305 I/O, 10232 token out of place. */
public class JsonException extends CodedException {
    public JsonException(int code, String message) {
        super(code, message);
    }
}
