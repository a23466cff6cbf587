package nts;

public class StringTable2 {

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
}
