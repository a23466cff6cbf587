package nts;

public class StringTable2 {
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
}
