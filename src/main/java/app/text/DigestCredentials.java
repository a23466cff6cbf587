/*
 * Plain holder of digest authentication values, with every string defaulting to empty. setPayload
 * passes bytes through Codec.copyBytes, and payload starts as Flags.EMPTY_BYTES.
 */
package app.text;

import java.util.Vector;

public class DigestCredentials {
   public String qop = "";
   public String cnonce = "";
   public String opaque = "";
   public String algorithm = "";
   public String uri = "";
   public String method = "";
   public boolean stale = false;
   public Vector extraParams = new Vector();
   public String sessionKey = "";
   public String sessionSalt = "";
   public String realm = "";
   public String nonceCount = "";
   public String username = "";
   public String password = "";
   public String nonce = "";
   public byte[] payload = Flags.EMPTY_BYTES;

   public void setPayload(byte[] bytes) {
      this.payload = Codec.copyBytes(bytes);
   }
}
