/*
 * Decodes a BER constructed value whose content is a run of nested elements; the expected tag
 * defaults to 49. readContent keeps feeding bytes to the last chunk while it is unfinished, or
 * appends a fresh chunk from the subclass's createChunk once the last one is done. Content ends
 * either when the summed chunk sizes reach contentLength or, for indefinite length, at a pair of
 * zero bytes. Decoding can span several calls because an unfinished last chunk is picked up again
 * on the next call.
 */
package app.text;

import java.util.Vector;

public abstract class ChainedFilter extends BerReader {
   /**
    * Running total of header plus content bytes of every finished chunk, compared with
    * contentLength to detect the end of definite-length content.
    */
   public int bytesProcessed = 0;
   public Vector chunks = new Vector();

   public ChainedFilter() {
      this.expectedTag = 49;
   }

   public int chunkCount() {
      return this.chunks.size();
   }

   public BerReader getChunk(int index) {
      return (BerReader)this.chunks.get(index);
   }

   /**
    * Returns the offset just past the bytes consumed. If a chunk's decode stops before it is done,
    * the loop exits, and the next call resumes that same chunk.
    */
   public int readContent(byte[] data, int offset) {
      while(true) {
         if(!this.done) {
            BerReader chunk;
            if(this.chunks.size() > 0) {
               int last = this.chunks.size() - 1;
               if(!this.getChunk(last).done) {
                  chunk = this.getChunk(last);
               } else {
                  chunk = this.createChunk();
                  this.chunks.add(chunk);
               }
            } else {
               chunk = this.createChunk();
               this.chunks.add(chunk);
            }

            // Chunk tags are not checked against an expected value while decoding; the expected
            // tag is set only after the chunk completes.
            chunk.checkTag = false;
            offset = chunk.decode(data, offset);
            if(chunk.done) {
               chunk.setExpectedTag();
               this.bytesProcessed += chunk.headerLength + chunk.contentLength;
               if(this.indefinite) {
                  // two zero bytes end indefinite-length content
                  if(data.length > offset + 1 && (data[offset] & 255) == 0 && this.readUnsignedByte(data, offset + 1) == 0) {
                     this.done = true;
                     offset += 2;
                  }
                  continue;
               }

               // Example: contentLength 10 with chunks of 4 and 6 total bytes sets done after the
               // second chunk.
               if(this.bytesProcessed >= this.contentLength) {
                  this.done = true;
               }
               continue;
            }
         }

         return offset;
      }
   }

   public abstract BerReader createChunk();
}
