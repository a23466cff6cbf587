package app.text;

public class IntJoiner2 {
    public static String formatText(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }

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

  public static String intsToTextA(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

  public static String intsToTextB(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

  public static String intsToTextC(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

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

    public static String combineInts(int a, int b, int c) {
        return ChallengeHelper.xorDecode("", a, b, c);
    }
}
