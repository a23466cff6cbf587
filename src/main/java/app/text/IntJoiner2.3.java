package app.text;

// Builds strings from three integers by delegating to ChallengeHelper.
public class IntJoiner2 {

  public static String intsToTextA(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

  public static String intsToTextB(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

  public static String intsToTextC(int a, int b, int c) {
    return ChallengeHelper.xorDecode("", a, b, c);
  }

}
