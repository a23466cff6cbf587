/*
 * A keystream cipher whose key blocks come from KeyScheduler. The constructor expands the key once
 * into expandedKey, using workBlock as scratch, and takes the round count from that call. Each
 * nextKeyBlock then fills the inherited pending buffer.
 */
package app.text;

public class CipherFilter extends KeystreamCipher {
   public int[] expandedKey = new int[16];
   public byte[] workBlock = new byte[16];
   public int rounds;

   public CipherFilter(byte[] key, byte[] iv, int offset, int length, int mode) {
      super(iv, 8, 8, offset, length, mode);
      // Replaced by the return value of expandKey on the next line.
      this.rounds = 16;
      this.rounds = KeyScheduler.expandKey(key, this.expandedKey, this.workBlock);
      this.ivSet = true;
   }

   @Override
   public void nextKeyBlock() {
      KeyScheduler.computeKeyBlock(this.pending, this.expandedKey, this.workBlock, this.rounds);
   }
}
