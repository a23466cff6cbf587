/*
 * Holds three string constants, HEAD, TEXT_BLOB and TAIL, each built once at class initialization
 * from ChallengeHelper.formatTriple calls.
 */
package app.text;

public final class Constants {
   public static final String HEAD = ChallengeHelper.formatTriple(19399, 10, 110);
   /**
    * Concatenates twenty-nine formatTriple results in order. In each call the first argument
    * equals the previous call's first plus its second (19409 + 28 = 19437, 19437 + 65 = 19502). So
    * the first arguments run on without gaps from HEAD's 19399 up to TAIL's 21166.
    */
   public static final String TEXT_BLOB = "" + ChallengeHelper.formatTriple(19409, 28, 102) + ChallengeHelper.formatTriple(19437, 65, 35) + ChallengeHelper.formatTriple(19502, 65, 70) + ChallengeHelper.formatTriple(19567, 65, 46) + ChallengeHelper.formatTriple(19632, 65, 87) + ChallengeHelper.formatTriple(19697, 65, 53) + ChallengeHelper.formatTriple(19762, 65, 68) + ChallengeHelper.formatTriple(19827, 65, 19) + ChallengeHelper.formatTriple(19892, 65, 125) + ChallengeHelper.formatTriple(19957, 65, 54) + ChallengeHelper.formatTriple(20022, 65, 59) + ChallengeHelper.formatTriple(20087, 65, 56) + ChallengeHelper.formatTriple(20152, 65, 65) + ChallengeHelper.formatTriple(20217, 65, 7) + ChallengeHelper.formatTriple(20282, 65, 47) + ChallengeHelper.formatTriple(20347, 65, 98) + ChallengeHelper.formatTriple(20412, 65, 41) + ChallengeHelper.formatTriple(20477, 65, 97) + ChallengeHelper.formatTriple(20542, 65, 27) + ChallengeHelper.formatTriple(20607, 65, 96) + ChallengeHelper.formatTriple(20672, 65, 105) + ChallengeHelper.formatTriple(20737, 65, 87) + ChallengeHelper.formatTriple(20802, 65, 115) + ChallengeHelper.formatTriple(20867, 65, 55) + ChallengeHelper.formatTriple(20932, 65, 64) + ChallengeHelper.formatTriple(20997, 65, 26) + ChallengeHelper.formatTriple(21062, 65, 69) + ChallengeHelper.formatTriple(21127, 13, 50) + ChallengeHelper.formatTriple(21140, 26, 78);
   public static final String TAIL = ChallengeHelper.formatTriple(21166, 1970, 67);
}
