/*
 * Exposes thirteen static methods that each pass the empty string, then their three int arguments
 * in order, to ChallengeHelper.xorDecode and return its result unchanged; no state is kept, so
 * calls need no order.
 */
package app.text;

public class StringTable2 {

    // Delegates to ChallengeHelper with an empty source string and the three given ints.
    public static String joinInts2(int pre, int mid, int suf) {
        return ChallengeHelper.xorDecode("", pre, mid, suf);
    }

    /**
     * Makes the same call as joinInts2; only the method name differs.
     */
    public static String formatTrio(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String combineInts(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String joinInts3(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String intsToTextA(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String intsToTextB(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String intsToTextC(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    /**
     * Argument order matters: a, b and c go to xorDecode's second, third and fourth parameters.
     */
    public static String decodeKey(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeValue(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeText(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String formatText(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String joinInts4(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    /**
     * Like every method above, it returns whatever xorDecode returns, including any exception it
     * throws.
     */
    public static String joinIntsToText(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }
}
