/*
 * Collects deflate literals and length/distance matches for one block into parallel buffers while
 * counting symbol frequencies, then writes them as a dynamic-Huffman block. tallyLiteral and
 * tallyDist fill litBuf and distBuf and return true once 16384 entries are held. flushBlock builds
 * the code lengths, writes the header and code tables, replays the buffered symbols with their
 * extra bits and ends with symbol 256. reset rebuilds the trees and clears the buffers for the
 * next block.
 */
package app.text;

public class DeflaterHuffman {
   // order in which the bit-length code lengths are written
   public byte[] BL_ORDER;
   public int bufPos;
   /**
    * For a literal, litBuf holds the byte and distBuf at the same index holds 0; for a match,
    * litBuf holds the length minus 3 and distBuf the distance, so a distance of 0 marks a literal.
    */
   public byte[] litBuf;
   public short[] distBuf;
   public MatchEncoder literalTree;
   public MatchEncoder distTree;
   public HuffmanCoder blTree;

   public DeflaterHuffman() {
      this.BL_ORDER = new byte[]{16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};
      this.literalTree = new MatchEncoder(286, 15);
      this.distTree = new MatchEncoder(30, 15);
      this.blTree = new HuffmanCoder(19, 7);
      this.litBuf = new byte[16384];
      this.distBuf = new short[16384];
      this.bufPos = 0;
   }

   public boolean tallyLiteral(int ch) {
      this.litBuf[this.bufPos] = (byte)ch;
      this.distBuf[this.bufPos++] = 0;
      ++this.literalTree.frequencies[ch];
      // True means both buffers are full and must be flushed before another tally, since the next
      // write would go past index 16383.
      return this.bufPos == 16384;
   }

   /**
    * Turns a match distance into its deflate distance code: after subtracting 1, each test that
    * passes shifts the value and adds to the code. Example: distance 5 becomes 4, passes only the
    * last test, so the code is 2 + 2 = 4.
    */
   public final int ceilLog2(int matchLength) {
      --matchLength;
      int code = 0;
      if (matchLength > 511) {
         code += 16;
         matchLength >>= 8;
      }

      if (matchLength > 31) {
         code += 8;
         matchLength >>= 4;
      }

      if (matchLength > 7) {
         code += 4;
         matchLength >>= 2;
      }

      if (matchLength > 3) {
         code += 2;
         matchLength >>= 1;
      }

      return code + matchLength;
   }

   /**
    * The first argument acts as the match length and the second as the distance: the length is
    * stored minus 3 and counted under its length code, the distance under its distance code.
    */
   public boolean tallyDist(int matchOffset, int matchLength) {
      this.litBuf[this.bufPos] = (byte)(matchOffset - 3);
      this.distBuf[this.bufPos++] = (short)matchLength;
      ++this.literalTree.frequencies[this.getLengthCode(matchOffset - 3)];
      this.distTree.frequencies[this.ceilLog2(matchLength)]++;
      return this.bufPos == 16384;
   }

   /**
    * Takes a match length minus 3 (0 to 255) and returns its length symbol; each halving while the
    * value is at least 8 adds 4. Example: 10 halves once to 5, giving 257 + 4 + 5 = 266.
    */
   public final int getLengthCode(int matchOffset) {
      if (matchOffset == 255) {
         return 285;
      } else {
         int code = 257;

         while(matchOffset >= 8) {
            code += 4;
            matchOffset >>= 1;
         }

         return code + matchOffset;
      }
   }

   public void reset() {
      this.literalTree = new MatchEncoder(286, 15);
      this.distTree = new MatchEncoder(30, 15);
      this.blTree = new HuffmanCoder(19, 7);

      for(int i = 0; i < 16384; this.distBuf[i++] = 0) {
         this.litBuf[i] = 0;
      }

      this.bufPos = 0;
   }

   public void flushBlock(BitBuffer2 output, boolean lastBlock) {
      // The end-of-block symbol is counted so it gets a code, since it is emitted after the
      // buffered symbols.
      ++this.literalTree.frequencies[256];
      this.literalTree.buildCodeLengths();
      this.distTree.buildCodeLengths();
      this.literalTree.tokenize();
      this.distTree.tokenize();
      // Both trees' code-length runs feed blTree's frequencies, so blTree can only be built after
      // both tokenize calls.
      this.literalTree.countFrequencies(this.blTree);
      this.distTree.countFrequencies(this.blTree);
      this.blTree.buildCodeLengths();
      int blTreeCodes = 4;

      // Finds the last BL_ORDER position with a nonzero length; once found, the loop condition
      // fails. At least 4 lengths are written.
      for(int i = 18; i > blTreeCodes; --i) {
         if (this.blTree.codeLengths[BL_ORDER[i]] != 0) {
            blTreeCodes = i + 1;
         }
      }

      output.writeBits(lastBlock ? 1 : 0, 1);
      // Block type 2 means dynamic Huffman codes; the next three fields are the symbol counts
      // minus their minimums.
      output.writeBits(2, 2);
      output.writeBits(this.literalTree.usedLength() - 257, 5);
      output.writeBits(this.distTree.usedLength() - 1, 5);
      output.writeBits(blTreeCodes - 4, 4);

      for(int rle = 0; rle < blTreeCodes; ++rle) {
         output.writeBits(this.blTree.codeLengths[BL_ORDER[rle]], 3);
      }

      this.literalTree.writeTo(output, this.blTree);
      this.distTree.writeTo(output, this.blTree);
      // Points both trees at the same stream so their emit calls follow the header.
      this.literalTree.output = output;
      this.distTree.output = output;

      for(int i = 0; i < this.bufPos; ++i) {
         short dist = this.distBuf[i];
         if (dist == 0) {
            this.literalTree.emit(this.litBuf[i] & 255);
         } else {
            int lc = this.litBuf[i] & 255;
            int matchOffset = dist & '\uffff';
            int code = this.getLengthCode(lc);
            int extraBits = this.ceilLog2(matchOffset);
            this.literalTree.emit(code);
            // Length codes 261 to 284 carry (code - 261) / 4 extra bits from the stored length;
            // stored 10 gives code 266 with one bit of value 0.
            if (code >= 261 && code <= 284) {
               int lengthBits = (code - 261) / 4;
               int val = lc & (1 << lengthBits) - 1;
               output.writeBits(val, lengthBits);
            }

            this.distTree.emit(extraBits);
            // Distance codes from 4 up carry (code - 2) / 2 extra bits from distance minus 1;
            // distance 5 gives code 4 with one bit of value 0.
            if (extraBits >= 4) {
               extraBits = (extraBits - 2) / 2;
               int val = (matchOffset - 1) & (1 << extraBits) - 1;
               output.writeBits(val, extraBits);
            }
         }
      }

      this.literalTree.emit(256);
   }
}
