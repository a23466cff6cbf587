/*
 * Combines shared settings with per-object session state. Static fields hold line-ending byte
 * arrays, the platform separators and process-wide switches. Each instance carries a PathState, a
 * lock object, pending exceptions and a bit set of flags. handleCommand takes a parsed ParamToken:
 * a bare key returns the current value as text, and a key with a value applies it, which can
 * switch the EngineFactory. Pending exceptions are stored under the lock and rethrown once by
 * rethrowPending, and subclasses hook in by overriding the empty notifyError and onFlagChanged.
 */
package app.text;

import java.io.File;
import java.lang.reflect.Method;
import java.security.Security;
import java.util.Locale;

public class Flags {
   public static final byte[] EMPTY_BYTES = new byte[0];
   public static final char[] EMPTY_CHARS = new char[0];
   public static final byte[] CARRIAGE_RETURN = new byte[1];
   public static final byte[] LINE_FEED = new byte[1];
   public static final byte[] CRLF = new byte[2];
   public static final byte[] DOUBLE_CRLF = new byte[4];
   public static final String LINE_SEPARATOR;
   public static final String FILE_SEPARATOR;

   /**
    * Assigned only by the static initializer from a system property; while it is true,
    * setEnabled(true) throws code 702.
    */
   public static boolean strictMode;
   public static boolean enabled = true;
   public static boolean useAlternateMode;
   public static boolean autoFlush;
   public static boolean verifyMode;
   public static int level;
   /** Set when a named certificate store is chosen instead of the default one (ProxyConnection). */
   public static boolean customStore;

   public boolean initialized = false;
   public PathState state;
   public CodedException pendingError;
   public CodedException pendingFailure;
   public boolean closed;
   /**
    * Monitor guarding the pending exceptions; setSource sets it to the caller's source object and
    * rejects null with code 202.
    */
   public Object lock;
   /**
    * setFlagBit sets bit 0, and enabling the alternate mode sets bit 30 (1073741824). isActive
    * treats any set bit as active.
    */
   public int flags;

   public static void setEnabled(boolean value) {
      if(value && strictMode) {
         throw new CodedException(702, StringTable.formatTripleWide(0, 78, 34));
      } else {
         enabled = value;
      }
   }

   /**
    * Throws at most one stored exception per call, the error before the failure. The finally
    * clears the field being thrown, so each stored exception is reported only once.
    */
   public void rethrowPending() {
      synchronized(this.lock) {
         if(this.pendingError != null) {
            try {
               throw this.pendingError;
            } finally {
               this.pendingError = null;
            }
         } else if(this.pendingFailure != null) {
            try {
               throw this.pendingFailure;
            } finally {
               this.pendingFailure = null;
            }
         }
      }
   }

   static {
      // Fills the line-ending arrays, where 13 is carriage return and 10 is line feed.
      CARRIAGE_RETURN[0] = 13;
      LINE_FEED[0] = 10;
      CRLF[0] = 13;
      CRLF[1] = 10;
      DOUBLE_CRLF[0] = 13;
      DOUBLE_CRLF[1] = 10;
      DOUBLE_CRLF[2] = 13;
      DOUBLE_CRLF[3] = 10;
      // Falls back to CR LF when the property is absent.
      LINE_SEPARATOR = System.getProperty(StringTable.formatTripleWide(78, 14, 17), "\r\n");
      Codec.getRawBytes(LINE_SEPARATOR);
      FILE_SEPARATOR = File.separator;
      String property = System.getProperty(StringTable.formatTripleWide(92, 12, 52));
      // A matching property value, compared ignoring case, turns strict mode on and starts with
      // enabled false.
      if(property != null && property.equalsIgnoreCase(StringTable.formatTripleWide(104, 6, 101))) {
         strictMode = true;
         enabled = false;
      }

      useAlternateMode = false;
      autoFlush = true;
      verifyMode = true;
      level = 1;
   }

   /**
    * Fails with code 202 through setSource when source is null. The locale flag becomes 1 when the
    * default locale equals Locale.JAPAN or Locale.JAPANESE, and 0 otherwise.
    */
   public Flags(Object source) {
      this.state = new PathState(false);
      this.pendingError = null;
      this.pendingFailure = null;
      this.closed = false;
      this.lock = null;
      this.flags = 0;
      this.setSource(source);
      Locale locale = Locale.getDefault();
      boolean japanese = locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE);
      this.state.setLocaleFlag(japanese?1:0);
   }

   public void writeText(String text) {
      this.state.pushSegment(text);
   }

   public void close() {
      try {
         // onFlagChanged receives true only on the first close. closed is set even if the hook
         // throws.
         this.onFlagChanged(!this.closed);
      } finally {
         this.closed = true;
      }
   }

   /**
    * The first matching key wins. Every key with a value applies it and returns an empty string;
    * an unknown key throws code 202 quoting the key.
    */
   public String handleCommand(ParamToken token) {
      if(token.matches(StringTable.formatTripleWide(148, 22, 53))) {
         if(token.bare) {
            return StringBuilderUtil.newBuilder("").append(enabled).toString();
         }

         setEnabled(token.getBoolValue());
      } else if(!token.matches(StringTable.formatTripleWide(170, 22, 104)) && !token.matches(StringTable.formatTripleWide(192, 21, 119))) {
         Object engine;
         if(token.matches(StringTable.formatTripleWide(213, 19, 76))) {
            if(token.bare) {
               return StringBuilderUtil.newBuilder("").append(Flags.useAlternateMode).toString();
            }

            if(token.getBoolValue()) {
               // Turning the alternate mode on requires a registered security provider and then a
               // reflective check that returns true. Any failure inside the try, including a false
               // result, becomes code 702 with the cause's message appended.
               if(Security.getProvider(StringTable.formatTripleWide(232, 6, 23)) == null) {
                  throw new CodedException(StringTable.formatTripleWide(238, 64, 107));
               }

               try {
                  Class providerClass = Class.forName(StringTable.formatTripleWide(302, 47, 123));
                  Method checkMethod = providerClass.getDeclaredMethod(StringTable.formatTripleWide(349, 20, 121));
                  Boolean supported = (Boolean)checkMethod.invoke(providerClass);
                  if(!supported.booleanValue()) {
                     throw new CodedException(StringTable.formatTripleWide(369, 204, 29));
                  }
               } catch (Exception e) {
                  throw new CodedException(702, StringTable.formatTripleWide(573, 74, 97) + e.getMessage());
               }

               // -1073741825 is the complement of bit 30, so the else branch clears only that bit.
               this.flags |= 1073741824;
            } else {
               this.flags &= -1073741825;
            }

            Flags.useAlternateMode = token.getBoolValue();
            // Picks code 2 (AlgorithmRegistry) when the mode is on and 1 (AlgorithmProvider) when
            // it is off, then installs it as the current factory.
            engine = EngineFactory.forCode(Flags.useAlternateMode ? 2 : 1);

            EngineFactory.configure(engine);
         } else if(token.matches(StringTable.formatTripleWide(647, 14, 51))) {
            if(token.bare) {
               return EngineFactory.current.getName();
            }

            // The raw string goes through configure's name handling, so an empty value restores
            // AlgorithmProvider.
            engine = token.value;
            EngineFactory.configure(engine);
         } else if(!token.matches(StringTable.formatTripleWide(661, 7, 125)) && !token.matches(StringTable.formatTripleWide(668, 8, 77))) {
            if(token.matches(StringTable.formatTripleWide(676, 11, 118))) {
               if(token.bare) {
                  return StringBuilderUtil.newBuilder("").append(this.state.localeFlag).toString();
               }

               int localeFlag = token.parseIntValue();
               this.state.setLocaleFlag(localeFlag);
            } else if(token.matches(StringTable.formatTripleWide(687, 19, 25))) {
               if(token.bare) {
                  return StringBuilderUtil.newBuilder("").append(autoFlush).toString();
               }

               autoFlush = token.getBoolValue();
            } else if(token.matches(StringTable.formatTripleWide(706, 19, 26))) {
               if(token.bare) {
                  return StringBuilderUtil.newBuilder("").append(verifyMode).toString();
               }

               verifyMode = token.getBoolValue();
            } else {
               if(!token.matches(StringTable.formatTripleWide(725, 12, 3))) {
                  throw new CodedException(202, StringBuilderUtil.appendTwo(new StringBuilder().append(StringTable.formatTripleWide(737, 30, 36)), token.key, "\"."));
               }

               if(token.bare) {
                  return StringBuilderUtil.newBuilder("").append(level).toString();
               }

               level = token.parseIntValue();
            }
         } else {
            // These two keys share one behaviour: a bare query returns getPath, and a value is
            // pushed as a segment through writeText.
            if(token.bare) {
               return this.getPath();
            }

            this.writeText(token.value);
         }
      } else {
         if(token.bare) {
            return StringBuilderUtil.newBuilder("").append(!enabled).toString();
         }

         setEnabled(!token.getBoolValue());
      }

      return "";
   }

   public void notifyError(int code, String message) {
   }

   /**
    * Keeps the first error until it is cleared. A later exception is dropped while one is pending,
    * null clears it, and a non-CodedException is wrapped.
    */
   public void setPendingException(Exception exception) {
      synchronized(this.lock) {
         if(exception == null) {
            this.pendingError = null;
         } else if(this.pendingError == null) {
            this.pendingError = exception instanceof CodedException?(CodedException)exception:new CodedException(exception);
         }
      }

   }

   public void setSource(Object source) {
      if(source == null) {
         throw new CodedException(202, StringTable.formatTripleWide(110, 38, 53));
      } else {
         this.lock = source;
      }
   }

   public void reportError(CodedException error) {
      if(error != null) {
         this.notifyError(error.code, error.getMessage());
      } else {
         this.notifyError(0, "OK");
      }

   }

   public void onFlagChanged(boolean value) {
   }

   /**
    * Joins base and segment with a slash, skipping an empty segment or one equal to the base.
    * Examples: base a with segment b gives a/b; a null base with segment b gives b.
    */
   public String getPath() {
      PathState current = this.state;
      String path = current.base != null?current.base:"";
      if(current.segment != null && current.segment.length() > 0 && !path.equals(current.segment)) {
         if(path.length() > 0) {
            path = StringBuilderUtil.concat(path, "/");
         }

         path = StringBuilderUtil.newBuilder(path).append(current.segment).toString();
      }

      return path;
   }

   /**
    * Because && binds tighter than ||, this is true when any flag bit is set, or when enabled is
    * off while strict mode is off.
    */
   public boolean isActive() {
      return this.flags != 0 || !enabled && !strictMode;
   }

   public int compareIgnoreCase(String first, String second) {
      return first.toLowerCase().compareTo(second.toLowerCase());
   }

   public String handleString(String command) {
      return this.handleCommand(new ParamToken(command));
   }

   public void setFlagBit(boolean value) {
      if(value) {
         this.flags |= 1;
      } else {
         // -2 clears bit 0 only.
         this.flags &= -2;
      }

   }
}
