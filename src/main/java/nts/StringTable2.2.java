package nts;

public class StringTable2 {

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

}
