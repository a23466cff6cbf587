package app.text;

/**
 * XTEA block cipher with an 8-byte block running under BlockFeedbackMode. The round count is set
 * by the caller and is not fixed.
 */
public class XteaCipher extends BlockFeedbackMode {
    public int[] key;
    public int rounds;

    public XteaCipher(byte[] keyData, byte[] feedbackData, int blockSize, int byteSize, int roundCount, int padType) {
        super(feedbackData, 8, 8, blockSize, byteSize, padType);
        this.key = new int[4];
        // This default is always replaced by roundCount a few lines below.
        this.rounds = 32;
        TeaCipher.loadKey(keyData, this.key);
        this.rounds = roundCount;
        this.ivSet = true;
    }

    @Override
    public void nextBlock() {
        // Modes 3, 4 and 6 (OFB, CFB, CTR) call encipher on the work block. Every other mode decrypts in place.
        if (this.mode == 4 || this.mode == 3 || this.mode == 6) {
            TeaCipher.encipher(this.pending, this.key, this.rounds);
            return;
        }
        // Decipher: the sum starts at delta * rounds and is stepped back by delta each round.
        byte[] block = this.pending;
        int[] k = this.key;
        int n = this.rounds;
        // The 32-round starting sum is given as a constant. Any other round count computes
        // delta*n, and int overflow wraps it the same way.
        int sum = n == 32 ? -957401312 : n * -1640531527;
        int y = TeaCipher.readInt(block, 0);
        int z = TeaCipher.readInt(block, 4);
        for (int i = 0; i < n; i++) {
            z -= (k[3] + (y >>> 5)) ^ ((y + sum) ^ ((y << 4) + k[2]));
            y -= (k[1] + (z >>> 5)) ^ ((z + sum) ^ ((z << 4) + k[0]));
            sum -= -1640531527;
        }
        TeaCipher.writeInt(y, block, 0);
        TeaCipher.writeInt(z, block, 4);
    }
}
