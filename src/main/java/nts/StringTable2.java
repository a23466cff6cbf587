package nts;

public class StringTable2 {

    public static String toTripleString(int primary, int branchId, int mode) {
        return ChallengeHelper.xorDecode(
                "",
                primary, branchId, mode
        );
    }

    public static String toTripleText(int primary, int branchId, int mode) {
        return ChallengeHelper.xorDecode(
                "",
                primary, branchId, mode
        );
    }
}
