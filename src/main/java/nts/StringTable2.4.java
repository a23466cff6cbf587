package nts;

public class StringTable2 {
    public static String combineInts(int x, int y, int z) {
        return ChallengeHelper.xorDecode("",x,y,z);
    }
}
