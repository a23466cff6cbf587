/*
 * Runs one step of Blowfish for an 8-byte block feedback mode. The constructor fills the P-array
 * and four S-boxes from the initial tables and then mixes in the key. nextBlock then transforms
 * the pending block in place using those tables. Modes 3, 4 and 6 go through the shared
 * encryptBlock routine. Every other mode runs the sixteen rounds inline, taking the P entries in
 * reverse order.
 */
package app.text;

/**
 * Blowfish implemented as a {@link
 * BlockFeedbackMode} subclass with cipher-specific {@code nextBlock()}.
 */
public class BlowfishCipher extends BlockFeedbackMode {

    public int[] pArray;
    public int[] s0;
    public int[] s1;
    public int[] s2;
    public int[] s3;

    public BlowfishCipher(byte[] key, byte[] iv, int mode, int macBits, int ivBits) {
        super(iv, 8, 8, mode, macBits, ivBits);
        pArray = new int[18];
        s0 = new int[256];
        s1 = new int[256];
        s2 = new int[256];
        s3 = new int[256];
        BlowfishCore.initTables(pArray, s0, s1, s2, s3);
        BlowfishCore.expandKey(key, null, pArray, s0, s1, s2, s3);
        // The IV was already passed to the superclass constructor, so it is marked as set here.
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        // Modes 3, 4 and 6 hand the block to the shared routine; the others run the rounds inline
        if (mode == 4 || mode == 3 || mode == 6) {
            BlowfishCore.encryptBlock(pending, pArray, s0, s1, s2, s3);
            return;
        }

        byte[] block = pending;
        int[] pArr = pArray;
        int[] s0Arr = s0, s1Arr = s1, s2Arr = s2, s3Arr = s3;
        int[] left = new int[]{BlowfishCore.readWord(block, 0)};
        int[] right = new int[]{BlowfishCore.readWord(block, 4)};
        left[0] ^= pArr[17];
        // Each pass runs two rounds on P indices i and i - 1, from 16 down to 1, swapping the
        // roles of the halves. Together with entry 17 before the loop and entry 0 after it, this
        // walks the whole P-array backwards.
        for (int i = 16; i > 0; i -= 2) {
            right[0] = BlowfishCore.round(pArr, s0Arr, s1Arr, s2Arr, s3Arr, right[0], left[0], i);
            left[0] = BlowfishCore.round(pArr, s0Arr, s1Arr, s2Arr, s3Arr, left[0], right[0], i - 1);
        }
        right[0] ^= pArr[0];
        int tmp = left[0];
        left[0] = right[0];
        right[0] = tmp;
        BlowfishCore.writeWord(left[0], block, 0);
        BlowfishCore.writeWord(right[0], block, 4);
    }
}
