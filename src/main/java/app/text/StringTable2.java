package app.text;

public class StringTable2 {

    // Delegates to ChallengeHelper with an empty source string and the three given ints.
    public static String joinInts2(int pre, int mid, int suf) {
        return ChallengeHelper.xorDecode("", pre, mid, suf);
    }
}
