/*
 * Holds three string constants, each built once at class load from ChallengeHelper.formatTriple
 * calls; longKey joins twenty-one such calls in order.
 */
package app.text;

public final class KeyConstants {

	public static final String shortKey = ChallengeHelper.formatTriple(13859, 10, 17);
	
	/**
	 * In every call here, the first argument equals the previous call's first argument plus its
	 * second. The chain runs from shortKey's 13859+10=13869 through 15104+25=15129, which is where
	 * suffixKey's call starts.
	 */
	public static final String longKey = 
			
			ChallengeHelper.formatTriple(13869, 28, 104) +
			ChallengeHelper.formatTriple(13897, 65, 102) +
			ChallengeHelper.formatTriple(13962, 65, 57) +
			ChallengeHelper.formatTriple(14027, 65, 79) +
			ChallengeHelper.formatTriple(14092, 65, 53) +
			ChallengeHelper.formatTriple(14157, 65, 21) +
			ChallengeHelper.formatTriple(14222, 65, 89) +
			ChallengeHelper.formatTriple(14287, 65, 112) +
			ChallengeHelper.formatTriple(14352, 65, 3) +
			ChallengeHelper.formatTriple(14417, 65, 80) +
			ChallengeHelper.formatTriple(14482, 65, 13) +
			ChallengeHelper.formatTriple(14547, 65, 107) +
			ChallengeHelper.formatTriple(14612, 65, 14) +
			ChallengeHelper.formatTriple(14677, 65, 9) +
			ChallengeHelper.formatTriple(14742, 65, 92) +
			ChallengeHelper.formatTriple(14807, 65, 126) +
			ChallengeHelper.formatTriple(14872, 65, 72) +
			ChallengeHelper.formatTriple(14937, 65, 7) +
			ChallengeHelper.formatTriple(15002, 65, 37) +
			ChallengeHelper.formatTriple(15067, 37, 66) +
			ChallengeHelper.formatTriple(15104, 25, 63);
	
	public static final String suffixKey = ChallengeHelper.formatTriple(15129, 1202, 105);
}
