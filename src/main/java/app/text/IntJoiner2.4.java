package app.text;

public class IntJoiner2 {

    public static String joinInts4(int a, int b, int c) {
        return ChallengeHelper.xorDecode("",
                a, b, c);
    }

    public static String joinIntTriple(int a, int b, int c) {
        return ChallengeHelper.xorDecode("",
                a, b, c);
    }

    public static String formatIntTriple(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }
}
