/*
 * Lets a checked ChallengeException2 cross a call that cannot declare it, keeping its message and
 * the original as cause.
 */
package app.text;

/** A ChallengeException2 rethrown unchecked from a call that declares none. */
public class WrappedException extends RuntimeException {
    public WrappedException(ChallengeException2 cause) {
        super(cause.getMessage(), cause);
    }
}
