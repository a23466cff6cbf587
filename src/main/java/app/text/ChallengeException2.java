package app.text;

/**
 * A failure of the protocol core. errorCode: up to 1000 a runtime error of the SDK (1 network,
 * 2 message encryption, 3 invalid state or input, 4 bad reply); above 1000, 1000 plus the error
 * code of the ACS's error message (1402: the ACS timed the transaction out).
 */
public class ChallengeException2 extends Exception {
    public final int errorCode;

    public ChallengeException2(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ChallengeException2(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }
}
