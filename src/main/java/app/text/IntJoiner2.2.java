package app.text;

/**
 * Static helpers that each delegate to ChallengeHelper.xorDecode with an empty
 * string and the given ints.
 */
public class IntJoiner2 {
    public static String decodeText(final int a, final int b, final int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeName(final int a, final int b, final int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeValue(final int a, final int b, final int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeKey(final int a, final int b, final int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

}
