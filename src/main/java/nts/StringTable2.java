package nts;

import app.text.*;

public class StringTable2 {

    public static String toTripleString(int primary, int branchId, int mode) {
        return ChallengeHelper.xorDecode(
                "",
                primary, branchId, mode
        );
    }

    public static String toTripleText(int primary, int branchId, int mode) {
        return ChallengeHelper.xorDecode(
                "",
                primary, branchId, mode
        );
    }

/**
 * Passes three integers, together with an empty string, to the challenge helper.
 *
 * @param a First integer
 * @param b Second integer
 * @param c Third integer
 * @return The helper's result
 */
public static String formatTriple(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
}

    // Each helper builds a string from three integer keys.
    public static String decodeString(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeText(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String decodeEntry(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }

    public static String combineInts(int x, int y, int z) {
        return ChallengeHelper.xorDecode("",x,y,z);
    }

    // Passes an empty string and the three values on to ChallengeHelper.
    public static String joinInts3(int a, int b, int c) {
        return ChallengeHelper.xorDecode("",
                a, b, c);
    }

    public static String formatRange(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

    public static String formatSpan(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("", i, i1, i2);
    }

    public static String formatTriplet(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

    public static String formatTrio(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

    public static String formatTriad(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

    public static String formatTuple(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

    public static String joinInts4(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }
}
