package app.text;

/** Unchecked error with a numeric code; see CodedException. */
public class ExceptionWrapper extends CodedException {
    public ExceptionWrapper(Throwable cause) {
        super(cause);
    }
}
