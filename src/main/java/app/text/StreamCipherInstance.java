/*
 * XTEA over BlockFeedbackMode in 8-byte blocks: modes 3, 4 and 6 run TeaCipher2's forward
 * transform on pending, and all other modes run the inverse rounds written out here.
 */
package app.text;

/**
 * XTEA on the BlockFeedbackMode side (CipherParams2): modes 3, 4 and 6 use the forward cipher, the
 * others decipher in place.
 */
public class StreamCipherInstance extends BlockFeedbackMode {
    public int[] key = new int[4];
    public int rounds;
    public int variant;

    public StreamCipherInstance(byte[] keyData, byte[] iv, int mode, int padding, int rounds, int variant, int bitLength) {
        super(iv, 8, 8, mode, padding, bitLength);
        TeaCipher2.loadWords(keyData, key);
        this.rounds = rounds;
        this.variant = variant;
        ivSet = true;
    }

    @Override
    public void nextBlock() {
        if (mode == 4 || mode == 3 || mode == 6) {
            TeaCipher2.transform(pending, key, rounds, variant);
            return;
        }
        int left = TeaCipher2.readInt(pending, 0);
        int right = TeaCipher2.readInt(pending, 4);
        // sum starts at rounds times the step and moves back one step per round, so the keys are
        // used in the reverse order of the forward rounds.
        int sum = rounds * -1640531527;
        for (int round = 0; round < rounds; ++round) {
            // Each half-round undoes one forward half-round: right first, with the key picked by
            // bits 11 and 12 of sum, then left, with the low two bits after the step.
            right -= (left << 4 ^ left >>> 5) + left ^ key[sum >>> 11 & 3] + sum;
            sum += 1640531527;
            left -= (right << 4 ^ right >>> 5) + right ^ key[sum & 3] + sum;
        }
        TeaCipher2.writeInt(left, pending, 0);
        TeaCipher2.writeInt(right, pending, 4);
    }
}
