package app.text;

public class IntJoiner2 {
    public static String formatText(int i, int i1, int i2) {
        return ChallengeHelper.xorDecode("",
                i, i1, i2);
    }
}
