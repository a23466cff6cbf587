package error;

/** The runtime-error event as ChallengeError implements it. */
public interface d_2 extends ErrorInfo {
}
