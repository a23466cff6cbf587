/*
 * Holds five string constants built at class load by ChallengeHelper.formatSegment, whose first
 * and second arguments step through one unbroken range from 92 up to 5545 + 1498 = 7043.
 */
package app.text;

public final class Settings2
{
    /**
     * Ends at 92 + 10 = 102, which is where TEMPLATE begins.
     */
    public static final String BASE_PATH = ChallengeHelper.formatSegment(92, 10, 111);
    /**
     * Thirty-five calls joined in order, each starting where the last ended, e.g. 102 + 28 = 130
     * and 2210 + 13 = 2223; changing one second argument leaves a gap or overlap unless every
     * later start moves with it.
     */
    public static final String TEMPLATE = ChallengeHelper.formatSegment(102, 28, 44) +
            ChallengeHelper.formatSegment(130, 65, 111) +
            ChallengeHelper.formatSegment(195, 65, 69) +
            ChallengeHelper.formatSegment(260, 65, 98) +
            ChallengeHelper.formatSegment(325, 65, 37) +
            ChallengeHelper.formatSegment(390, 65, 117) +
            ChallengeHelper.formatSegment(455, 65, 126) +
            ChallengeHelper.formatSegment(520, 65, 51) +
            ChallengeHelper.formatSegment(585, 65, 78) +
            ChallengeHelper.formatSegment(650, 65, 101) +
            ChallengeHelper.formatSegment(715, 65, 11) +
            ChallengeHelper.formatSegment(780, 65, 109) +
            ChallengeHelper.formatSegment(845, 65, 35) +
            ChallengeHelper.formatSegment(910, 65, 105) +
            ChallengeHelper.formatSegment(975, 65, 87) +
            ChallengeHelper.formatSegment(1040, 65, 117) +
            ChallengeHelper.formatSegment(1105, 65, 17) +
            ChallengeHelper.formatSegment(1170, 65, 19) +
            ChallengeHelper.formatSegment(1235, 65, 24) +
            ChallengeHelper.formatSegment(1300, 65, 40) +
            ChallengeHelper.formatSegment(1365, 65, 124) +
            ChallengeHelper.formatSegment(1430, 65, 3) +
            ChallengeHelper.formatSegment(1495, 65, 22) +
            ChallengeHelper.formatSegment(1560, 65, 18) +
            ChallengeHelper.formatSegment(1625, 65, 13) +
            ChallengeHelper.formatSegment(1690, 65, 4) +
            ChallengeHelper.formatSegment(1755, 65, 36) +
            ChallengeHelper.formatSegment(1820, 65, 103) +
            ChallengeHelper.formatSegment(1885, 65, 23) +
            ChallengeHelper.formatSegment(1950, 65, 34) +
            ChallengeHelper.formatSegment(2015, 65, 1) +
            ChallengeHelper.formatSegment(2080, 65, 61) +
            ChallengeHelper.formatSegment(2145, 65, 24) +
            ChallengeHelper.formatSegment(2210, 13, 60) +
            ChallengeHelper.formatSegment(2223, 26, 9);
    /**
     * Begins at 2223 + 26 = 2249, just after TEMPLATE, and CLIENT_ID follows at 2249 + 1994 =
     * 4243.
     */
    public static final String TOKEN_KEY = ChallengeHelper.formatSegment(2249, 1994, 5);
    public static final String CLIENT_ID = ChallengeHelper.formatSegment(4243, 1302, 55);
    /**
     * Starts at 4243 + 1302 = 5545.
     */
    public static final String SCOPE = ChallengeHelper.formatSegment(5545, 1498, 75);
}
