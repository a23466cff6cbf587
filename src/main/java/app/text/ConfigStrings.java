/*
 * Holds three string constants that are built once, at class initialization, from
 * ChallengeHelper.formatTriple results; template joins twenty such results in order.
 */
package app.text;

public final class ConfigStrings {

	public static final String prefix = ChallengeHelper.formatTriple(16331, 10, 48);

	/**
	 * The calls run in sequence: each first argument equals the previous call's first plus its
	 * second, so prefix (16331+10) leads into template at 16341, and template ends where suffix
	 * starts (17747+26=17773).
	 */
	public static final String template = ChallengeHelper.formatTriple(16341, 28, 30) + ChallengeHelper.formatTriple(16369, 77, 110) + ChallengeHelper.formatTriple(16446, 77, 61) + ChallengeHelper.formatTriple(16523, 77, 64) + ChallengeHelper.formatTriple(16600, 77, 113) + ChallengeHelper.formatTriple(16677, 77, 26) + ChallengeHelper.formatTriple(16754, 77, 0) + ChallengeHelper.formatTriple(16831, 77, 22) + ChallengeHelper.formatTriple(16908, 77, 45) + ChallengeHelper.formatTriple(16985, 77, 74) + ChallengeHelper.formatTriple(17062, 77, 88) + ChallengeHelper.formatTriple(17139, 77, 26) + ChallengeHelper.formatTriple(17216, 77, 55) + ChallengeHelper.formatTriple(17293, 77, 55) + ChallengeHelper.formatTriple(17370, 77, 90) + ChallengeHelper.formatTriple(17447, 77, 125) + ChallengeHelper.formatTriple(17524, 77, 70) + ChallengeHelper.formatTriple(17601, 77, 103) + ChallengeHelper.formatTriple(17678, 69, 32) + ChallengeHelper.formatTriple(17747, 26, 23);

	public static final String suffix = ChallengeHelper.formatTriple(17773, 1626, 58);
}
