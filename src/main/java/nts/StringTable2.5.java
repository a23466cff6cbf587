package nts;

public class StringTable2 {

    // Passes an empty string and the three values on to ChallengeHelper.
    public static String joinInts3(int a, int b, int c) {
        return ChallengeHelper.xorDecode("",
                a, b, c);
    }
}
