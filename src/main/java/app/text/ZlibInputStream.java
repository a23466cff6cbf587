/*
 * Reads a zlib-wrapped stream. The two-byte header is checked either in the constructor or on the
 * first read, and reads are delegated to PacketInputStream. Every returned chunk feeds an Adler
 * checksum, and closeChecksum then reads the four trailing bytes and compares them with the
 * computed value.
 */
package app.text;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends PacketInputStream {
   public AdlerChecksum checksum = new AdlerChecksum();
   public boolean headerChecked = false;

   public void readZlibHeader() throws IOException {
      int cmf = this.source.read();
      if(cmf == -1) {
         throw new IOException(IntFormatter2.assembleInts(0, 27, 97));
      } else {
         int flg = this.source.read();
         if(flg == -1) {
            throw new IOException(IntFormatter2.assembleInts(27, 27, 35));
         } else if((cmf & 15) != 8) {
            throw new IOException(IntFormatter2.assembleInts(54, 67, 43));
         } else if(cmf > 127) {
            throw new IOException(IntFormatter2.assembleInts(121, 29, 65));
         } else if((flg & 32) == 32) {
            throw new IOException(IntFormatter2.assembleInts(150, 31, 95));
         } else if(((cmf << 8) + flg) % 31 != 0) {
            throw new IOException(IntFormatter2.assembleInts(181, 26, 26));
         } else {
            // The two header bytes are read directly from source, so they are added to bytesRead
            // here.
            this.bytesRead += 2L;
            this.headerChecked = true;
         }
      }
   }

   public void closeChecksum() {
      byte[] expected = this.readExact(4);
      byte[] actual = this.checksum.getValue();

      for(int i = 0; i < expected.length; ++i) {
         if(expected[i] != actual[i]) {
            // Any differing byte throws ErrorCodeException with code 127.
            throw new ErrorCodeException(127, IntFormatter2.assembleInts(207, 35, 9));
         }
      }

   }

   public int read(byte[] buffer, int offset, int length) throws IOException {
      if(!this.headerChecked) {
         this.readZlibHeader();
      }

      // Only bytes actually returned update the checksum, so closeChecksum must come after all
      // data has been read.
      int count = super.read(buffer, offset, length);
      if(count > 0) {
         this.checksum.update(buffer, offset, count);
      }

      return count;
   }

   public ZlibInputStream(InputStream stream, boolean readHeader) throws IOException {
      super(stream, new ReadBuffer(), 4096);
      if(readHeader) {
         this.readZlibHeader();
      }

   }
}
