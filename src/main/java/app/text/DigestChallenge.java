/*
 * Parses a digest challenge into fields and builds the matching response header. parse resets the
 * per-challenge fields and extracts parameters with getParamValue. It keeps only the first
 * accepted qop token, and when qop remains it replaces uri with a time-based hash unless uri
 * starts with "*". setEntity and setMethodAndUri supply credentials, realm and method, which parse
 * does not clear. buildHeader then increments nonceCount and computes the response through nested
 * makeHash calls.
 */
package app.text;

public class DigestChallenge {
   public String password = "";
   public String realm = "";
   public String algorithm = "";
   public byte[] entityBody = new byte[0];
   public String cnonce = "";
   public String method = "";
   public String uri = "";
   public String qop = "";
   public String username = "";
   public int nonceCount = 0;
   public String opaque = "";
   public String nonce = "";

   public String buildHeader() {
      // Without a realm and a cnonce no header is built, and the empty string is returned.
      if(this.realm.length() != 0 && this.cnonce.length() != 0) {
         StringBuffer header = new StringBuffer(StringTable2.joinInts2(4643, 17, 19) + this.realm + "\"");
         header.append(StringTable2.joinInts2(4660, 9, 65) + this.nonce + "\"");
         if(this.qop.length() > 0) {
            header.append(StringTable2.joinInts2(4669, 7, 70) + this.qop + "\"");
         }

         header.append(StringTable2.joinInts2(4676, 13, 50) + this.algorithm + "\"");
         header.append(StringTable2.joinInts2(4689, 7, 86) + this.username + "\"");
         header.append(StringTable2.joinInts2(4696, 9, 105) + this.cnonce + "\"");
         // Pre-increment, so the first header carries count 1; the response computation below
         // reuses this same value.
         byte[] countBytes = Codec.intToBytes(++this.nonceCount, 4);
         countBytes = Codec.transformBytesMode(8, countBytes, 0, countBytes.length, false);
         header.append(StringTable2.joinInts2(4705, 5, 103) + Codec.bytesToString(countBytes));
         String uriValue = this.uri;
         // A leading "*" marks a uri that parse must keep; it is stripped before being written or
         // hashed.
         if(uriValue.startsWith("*")) {
            uriValue = uriValue.substring(1);
         }

         header.append(StringTable2.joinInts2(4710, 10, 38) + uriValue + "\"");
         String userPart = "";
         String realmPart = "";
         // hashMode stays -1, and realmPart stays empty, unless algorithm starts with the matched
         // prefix; then mode 6 is used for every makeHash call.
         int hashMode = -1;
         String noncePart = "";
         String digestUri = this.uri;
         if(digestUri.startsWith("*")) {
            digestUri = digestUri.substring(1);
         }

         if(this.algorithm.startsWith(StringTable2.joinInts2(4624, 3, 48))) {
            hashMode = 6;
            realmPart = this.realm + ":" + this.nonce + ":" + this.method;
            // For this exact algorithm name, realmPart is hashed once more and extended with
            // cnonce and the uri.
            if(this.algorithm.equals(StringTable2.joinInts2('\u1213', 8, 127))) {
               realmPart = makeHash(6, realmPart) + ":" + this.cnonce + ":" + digestUri;
            }
         }

         userPart = this.password + ":" + this.username;
         if(this.qop.equalsIgnoreCase(StringTable2.joinInts2(4635, 8, 13))) {
            // For this qop value, the hash of the entity body is appended to userPart.
            userPart = StringBuilderUtil.concatToBuilder(userPart, ":").append(makeHash(hashMode, Codec.bytesToString(this.entityBody))).toString();
         }

         noncePart = StringBuilderUtil.appendTwo(new StringBuilder(), this.cnonce, ":");
         if(this.qop.length() > 0) {
            countBytes = Codec.intToBytes(this.nonceCount, 4);
            String countText = Codec.bytesToString(Codec.transformBytesMode(8, countBytes, 0, countBytes.length, false));
            noncePart = StringBuilderUtil.appendTwo(new StringBuilder().append(noncePart).append(countText).append(":").append(digestUri).append(":"), this.qop, ":");
         }

         noncePart = StringBuilderUtil.newBuilder(noncePart).append(makeHash(hashMode, userPart)).toString();
         // The final value is hash(hash(realmPart) + ":" + noncePart), where noncePart ends with
         // hash(userPart).
         String response = makeHash(hashMode, realmPart) + ":" + noncePart;
         response = makeHash(hashMode, response);
         header.append(StringTable2.joinInts2(4720, 12, 32) + response + "\"");
         if(this.opaque.length() > 0) {
            header.append(StringTable2.joinInts2(4732, 10, 42) + this.opaque + "\"");
         }

         return header.toString();
      } else {
         return "";
      }
   }

   public void setMethodAndUri(String realm, String method) {
      this.realm = realm;
      this.method = method;
   }

   /**
    * The raw bytes of text go through the given mode, and the result through mode 8, before being
    * turned back into a string.
    */
   public static String makeHash(int mode, String text) {
      byte[] bytes = Codec.getRawBytes(text);
      bytes = Codec.transformBytesPlain(mode, bytes);
      return Codec.bytesToString(Codec.transformBytesPlain(8, bytes));
   }

   public void parse(String challenge) {
      this.clearFields();
      this.qop = getParamValue(challenge, StringTable2.joinInts2(4581, 3, 115));
      this.algorithm = getParamValue(challenge, StringTable2.joinInts2(4584, 9, 115));
      if(this.algorithm.length() == 0) {
         this.algorithm = StringTable2.joinInts2(4593, 3, 64);
      }

      this.nonce = getParamValue(challenge, StringTable2.joinInts2(4596, 5, 51));
      this.cnonce = getParamValue(challenge, StringTable2.joinInts2(4601, 5, 77));
      this.opaque = getParamValue(challenge, StringTable2.joinInts2(4606, 6, 11));
      if(this.qop.length() > 0) {
         String[] tokens = Codec.splitTokens(this.qop, ",", true);
         this.qop = "";

         // The first token equal to either accepted value wins; if none match, qop ends up empty.
         for(int i = 0; i < tokens.length; ++i) {
            if(tokens[i].equals(StringTable2.joinInts2(4612, 4, 86)) || tokens[i].equals(StringTable2.joinInts2(4616, 8, 51))) {
               this.qop = tokens[i];
               break;
            }
         }
      }

      if(this.qop.length() > 0 && !this.uri.startsWith("*")) {
         // Each parse yields a fresh uri because the current time is hashed in, and nonceCount
         // restarts at zero.
         this.uri = this.qop + this.algorithm + this.nonce + this.cnonce + this.opaque + System.currentTimeMillis();
         this.uri = makeHash(6, this.uri);
         this.nonceCount = 0;
      }

   }

   public DigestChallenge() {
      this.resetAll();
   }

   public void setEntity(String password, String username, byte[] body) {
      this.password = password;
      this.username = username;
      this.entityBody = body;
      if(this.entityBody == null) {
         this.entityBody = new byte[0];
      }

   }

   /**
    * password, realm, method and username survive; resetAll clears those as well.
    */
   public void clearFields() {
      this.nonce = this.qop = this.cnonce = this.opaque = "";
      this.uri = "";
      this.algorithm = StringTable2.joinInts2(4578, 3, 35);
      this.nonceCount = 0;
   }

   public static String getParamValue(String header, String name) {
      // The first occurrence of name= is used, so a longer parameter name ending in name can match
      // instead.
      int start = header.indexOf(name + "=");
      if(start == -1) {
         return "";
      } else {
         start += name.length() + 1;
         // a comma ends the value only while the quote counter is zero
         int openQuotes = 0;
         // If name= is the last text in header, charAt throws StringIndexOutOfBoundsException.
         if(header.charAt(start) == '\"') {
            ++start;
            openQuotes = 1;
         }

         int end = -1;

         // A quoted value starts with the counter at 1, and its closing quote brings it to 0, so
         // commas inside quotes are skipped. For a="x,y", b=1 the comma after the closing quote
         // ends the value, and the quote before it is dropped, giving x,y.
         for(int pos = start; end == -1 && pos < header.length(); ++pos) {
            char c = header.charAt(pos);
            if(c == 34) {
               --openQuotes;
            } else if(c == 44) {
               if(openQuotes == 0) {
                  end = pos;
               }

               if(end > 0 && header.charAt(end - 1) == 34) {
                  --end;
               }
            }
         }

         if(end == -1) {
            // With no ending comma only a closing quote is cut off.
            end = header.endsWith("\"") ? header.length() - 1 : header.length();
         }

         return header.substring(start, end);
      }
   }

   public void resetAll() {
      this.clearFields();
      this.password = this.realm = this.method = this.username = "";
      this.entityBody = new byte[0];
   }
}
