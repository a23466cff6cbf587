/*
 * Supplies keystream blocks to KeystreamCipher on 8-byte blocks, passing 8 as both size arguments.
 * The constructor fills one 18-entry and four 256-entry int tables through BlowfishCore, first
 * with initTables and then with expandKey using the key, and marks the IV as set. nextKeyBlock
 * encrypts pending in place with those tables.
 */
package app.text;

public class BlowfishEngine extends KeystreamCipher {
    public int[] pArray = new int[18];
    public int[] sBox0 = new int[256];
    public int[] sBox1 = new int[256];
    public int[] sBox2 = new int[256];
    public int[] sBox3 = new int[256];

    @Override
    public void nextKeyBlock() {
        // Encrypts pending in place with the keyed tables to produce the next keystream block.
        BlowfishCore.encryptBlock(this.pending, this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
    }

    public BlowfishEngine(byte[] key, byte[] iv, int mode, int padMode, int CFBvalue) {
        super(iv, 8, 8, mode, padMode, CFBvalue);
        BlowfishCore.initTables(this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
        BlowfishCore.expandKey(key, null, this.pArray, this.sBox0, this.sBox1, this.sBox2, this.sBox3);
        this.ivSet = true;
    }
}
