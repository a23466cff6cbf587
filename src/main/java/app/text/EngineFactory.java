/*
 * Abstract factory for codec objects chosen by name, with one static current instance used
 * process-wide. forCode maps 2 to AlgorithmRegistry, 3 to LegacyAlgorithmRegistry and any other
 * code to AlgorithmProvider. configure replaces current from either a factory object or a name.
 * isNative reports whether current is an AlgorithmRegistry.
 */
package app.text;

public abstract class EngineFactory {
   public static EngineFactory current = new AlgorithmProvider();

   public abstract StreamWriter createEncoder(String name);

   public abstract BlockCipher createDecoder(String name);

   public abstract StreamWriter createStream(String name);

   public abstract CipherEngine2 openWriter(String name) throws CodecException;

   public abstract ByteSink openReader(String name) throws CodecException;

   public abstract ArrayHolder openStore(String name);

   public abstract String getName();

   public static EngineFactory forCode(int code) {
      return (EngineFactory)(2 == code?new AlgorithmRegistry():(3 == code?new LegacyAlgorithmRegistry():new AlgorithmProvider()));
   }

   /**
    * Arguments of any other type, including null, leave current unchanged. A non-empty name that
    * differs, ignoring case, from AlgorithmProvider.PROVIDER_NAME is loaded through
    * ReflectiveLoader; an empty name or that provider name restores AlgorithmProvider.
    */
   public static void configure(Object engine) {
      if(engine instanceof EngineFactory) {
         current = (EngineFactory)engine;
      } else if(engine instanceof String) {
         String name = (String)engine;
         if(name != null && name.length() != 0 && !Codec.equalsIgnoreCaseText(name, AlgorithmProvider.PROVIDER_NAME)) {
            try {
               current = new ReflectiveLoader(name);
            } catch (Exception e) {
               // Any loader failure is rethrown as code 202, with the cause's message appended.
               throw new CodedException(e, 202, Strings.joinInts3(1064, 39, 86) + CodedException.messageOf(e));
            }
         } else {
            current = new AlgorithmProvider();
         }
      }

   }

   public static boolean isNative() {
      return current instanceof AlgorithmRegistry;
   }
}
