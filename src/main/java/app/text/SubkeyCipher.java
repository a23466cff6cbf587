/*
 * Runs DES-family block encryption over the BlockFeedbackMode framework with 8-byte blocks. The
 * constructor expands the key into up to three 32-word schedules with IntCipherRound.loadWords.
 * nextBlock then transforms the pending block in place with Cipher192Spec, choosing the direction
 * from mode.
 */
package app.text;

/**
 * Triple DES on the BlockFeedbackMode side (Cipher192Spec, and single DES for IntCipherRound): two
 * or three key schedules from a 16- or 24-byte key, one from an 8-byte key. Modes 3, 4 and 6 use the
 * forward cipher, the others decrypt in place.
 */
public class SubkeyCipher extends BlockFeedbackMode {
    public int[] schedule1 = new int[32];
    public int[] schedule2;
    public int[] schedule3;

    public SubkeyCipher(byte[] k, byte[] iv, int mode, int padding, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        IntCipherRound.loadWords(k, 0, schedule1);
        // Schedules 2 and 3 alias schedule 1 unless the key is long enough. An 8-byte key gives
        // three equal schedules, and a 16-byte key reuses schedule 1 as the third.
        schedule2 = schedule1;
        if (k.length >= 16) {
            schedule2 = new int[32];
            IntCipherRound.loadWords(k, 8, schedule2);
        }
        schedule3 = schedule1;
        if (k.length == 24) {
            schedule3 = new int[32];
            IntCipherRound.loadWords(k, 16, schedule3);
        }
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        if (mode == 4 || mode == 3 || mode == 6) {
            Cipher192Spec.encryptBlock(pending, schedule1, schedule2, schedule3);
        } else {
            Cipher192Spec.decryptBlock(pending, schedule1, schedule2, schedule3);
        }
    }
}
