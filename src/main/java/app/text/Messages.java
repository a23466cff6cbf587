/*
 * Holds three string constants, each assembled at class load from ChallengeHelper.formatSegment
 * calls over one run of offsets.
 */
package app.text;

public final class Messages {
    public static final String CONFIG_KEY = ChallengeHelper.formatSegment(10880, 10, 77);
    /**
     * Each call's first argument equals the previous first plus the previous second, e.g. 10890 +
     * 28 = 10918, so the pieces follow on without gap or overlap.
     */
    public static final String LONG_MESSAGE = ChallengeHelper.formatSegment(10890, 28, 50) +
        ChallengeHelper.formatSegment(10918, 65, 66) +
        ChallengeHelper.formatSegment(10983, 65, 22) +
        ChallengeHelper.formatSegment(11048, 65, 1) +
        ChallengeHelper.formatSegment(11113, 65, 1) +
        ChallengeHelper.formatSegment(11178, 65, 109) +
        ChallengeHelper.formatSegment(11243, 65, 4) +
        ChallengeHelper.formatSegment(11308, 65, 18) +
        ChallengeHelper.formatSegment(11373, 65, 92) +
        ChallengeHelper.formatSegment(11438, 65, 20) +
        ChallengeHelper.formatSegment(11503, 65, 61) +
        ChallengeHelper.formatSegment(11568, 65, 43) +
        ChallengeHelper.formatSegment(11633, 65, 66) +
        ChallengeHelper.formatSegment(11698, 65, 77) +
        ChallengeHelper.formatSegment(11763, 65, 33) +
        ChallengeHelper.formatSegment(11828, 65, 18) +
        ChallengeHelper.formatSegment(11893, 65, 40) +
        ChallengeHelper.formatSegment(11958, 65, 123) +
        ChallengeHelper.formatSegment(12023, 65, 96) +
        ChallengeHelper.formatSegment(12088, 65, 56) +
        ChallengeHelper.formatSegment(12153, 65, 28) +
        ChallengeHelper.formatSegment(12218, 65, 26) +
        ChallengeHelper.formatSegment(12283, 65, 118) +
        ChallengeHelper.formatSegment(12348, 65, 118) +
        ChallengeHelper.formatSegment(12413, 65, 106) +
        ChallengeHelper.formatSegment(12478, 49, 108) +
        ChallengeHelper.formatSegment(12527, 26, 65);
    /**
     * Starts at 12553, exactly where LONG_MESSAGE's last piece ends (12527 + 26), and takes 1306
     * in a single call.
     */
    public static final String EXTRA_DATA = ChallengeHelper.formatSegment(12553, 1306, 77);
}
