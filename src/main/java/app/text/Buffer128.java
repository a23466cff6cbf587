/*
 * A PlainDataPacket subclass whose only change is setting its expected tag to 128 at construction.
 */
package app.text;

public class Buffer128 extends PlainDataPacket {
   public Buffer128() {
      this.expectedTag = 128;
   }
}
