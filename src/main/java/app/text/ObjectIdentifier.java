/*
 * Decodes the content octets of a DER object identifier into a dotted-decimal string and writes
 * the stored string back through a DerParser. finish reads content and contentLength, splits them
 * into base-128 components and leaves the text in value.
 */
package app.text;

import nts.*;

public class ObjectIdentifier extends BerReader {
   public String value;

   public ObjectIdentifier() {
      // Tag 6 is the universal OBJECT IDENTIFIER tag.
      this.expectedTag = 6;
   }

   @Override
   public void writeTo(DerParser writer) {
      writer.writeObjectId(this.value);
   }

   @Override
   public void finish() {
      int[] oid = new int[255];
      // Slot 0 stays free because the first encoded component is split into two arcs later.
      int oidLength = 1;
      if (this.contentLength == 0) {
         throw new DerException(446, StringTable2.decodeKey(162, 15, 90));
      } else {
         int index = 0;

         for(int remainingBytes = this.contentLength; remainingBytes > 0; ) {
            int component = 0;

            int octet;
            do {
               octet = this.content[index++] & 255;
               // Rejects a component whose top seven bits are already set, since the next 7-bit
               // shift would overflow 32 bits.
               if ((component & 254 << 24) != 0) {
                  throw new DerException(446, StringTable2.decodeKey(177, 40, 19));
               }

               component = (component << 7) + (octet & 127);
               --remainingBytes;
            } while(octet >=128);

            // At most 254 components fit, as slot 0 is reserved.
            if (oidLength == 255) {
               throw new DerException(446, StringTable2.decodeKey(217, 32, 73) + "255" + StringTable2.decodeKey(249, 19, 7));
            }

            oid[oidLength++] = component;
         }

         int[] trimmed = new int[oidLength];
         System.arraycopy(oid, 0, trimmed, 0, oidLength);
         oid = trimmed;
         // the first encoded component holds the first two arcs
         int tmp = oid[1];
         // Example: a first component of 42 yields arcs 1 and 2.
         oid[0] = tmp / 40;
         oid[1] = tmp % 40;
         StringBuffer buffer = new StringBuffer();

         for(int i = 0; i < oidLength; ++i) {
            // The mask prints each arc as an unsigned 32-bit value.
            buffer.append((long)oid[i] & 4294967295L);
            if (i < oidLength - 1) {
               buffer.append('.');
            }
         }

         this.value = buffer.toString();
      }
   }
}
