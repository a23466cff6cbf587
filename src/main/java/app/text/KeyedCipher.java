package app.text;

public class KeyedCipher extends KeystreamCipher {
    public int[] keySchedule = new int[64];

    public int rounds = 10;

    public KeyedCipher(
        byte[] key,
        byte[] iv,
        int mode,
        int cipherMode,
        int padding) {
        super(iv, 128 / 8, 16, mode, cipherMode, padding);
        this.keySchedule = new int[64];
        this.rounds = 10;
        // The round count comes from the key expansion and replaces the default of 10.
        this.rounds =
            KeyExpander.expandKey(key,
                0,
                key.length,
                this.keySchedule,
                new int[64]);
        this.keySet = true;
    }

    @Override
    public void nextKeyBlock() {
        KeyExpander.encryptBlock(this.keyBlock, this.keySchedule, this.rounds);
    }
}
