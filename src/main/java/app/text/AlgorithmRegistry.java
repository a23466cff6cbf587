/*
 * Maps algorithm names to engine objects for an EngineFactory. Each factory method lowercases the
 * requested name and checks it against one of the public name lists filled in the constructor, or
 * against a few fixed names. It then either builds the matching engine or throws a CryptoException
 * whose message quotes the name as given. The lists are shared, mutable instance state, so entries
 * added after construction widen what the methods accept. Methods not declared to throw send every
 * failure through rethrowUnchecked, so callers still receive the CryptoException itself.
 */
package app.text;

import java.util.List;
import java.util.Vector;

public class AlgorithmRegistry extends EngineFactory
{
  public static final String providerName = Strings.joinInts3(2571, 42, 125);
  public static final String defaultTag = Strings.joinInts3(2613, 6, 92);
  
  /**
   * These Vector-backed lists are matched with contains, so a request matches only if its
   * lowercased form equals an entry exactly.
   */
  public List modeNames = new Vector();
  public List cipherNames = new Vector();
  public List macNames = new Vector();
  public List paddingNames = new Vector();
  /**
   * This class's methods never consult kdfNames; LegacyAlgorithmRegistry reads it in openWriter.
   */
  public List kdfNames = new Vector();
  
  public AlgorithmRegistry()
  {
    modeNames.add(Strings.joinInts3(2619, 3, 77));
    modeNames.add(Strings.joinInts3(2622, 5, 45));
    modeNames.add(Strings.joinInts3(2627, 3, 109));
    
    cipherNames.add(Strings.joinInts3(2630, 4, 116));
    cipherNames.add(Strings.joinInts3(2634, 6, 38));
    cipherNames.add(Strings.joinInts3(2640, 7, 107));
    cipherNames.add(Strings.joinInts3(2647, 6, 66));
    cipherNames.add(Strings.joinInts3(2653, 7, 49));
    cipherNames.add(Strings.joinInts3(2660, 6, 49));
    cipherNames.add(Strings.joinInts3(2666, 7, 127));
    cipherNames.add(Strings.joinInts3(2673, 6, 6));
    cipherNames.add(Strings.joinInts3(2679, 7, 116));
    
    macNames.add(Strings.joinInts3(2686, 8, 46));
    macNames.add(Strings.joinInts3(2694, 10, 28));
    macNames.add(Strings.joinInts3(2704, 10, 109));
    macNames.add(Strings.joinInts3(2714, 10, 81));
    macNames.add(Strings.joinInts3(2724, 10, 40));
    
    paddingNames.add(Strings.joinInts3(2734, 7, 29));
    paddingNames.add(Strings.joinInts3(2741, 10, 66));
    
    kdfNames.add(Strings.joinInts3(2751, 3, 1));
    kdfNames.add(Strings.joinInts3(2754, 7, 57));
    kdfNames.add(Strings.joinInts3(2761, 4, 93));
    kdfNames.add(Strings.joinInts3(2765, 9, 126));
  }
  
  @Override
  public ArrayHolder openStore(String name)
  {
    try
    {
      String str = name.toLowerCase();
      // A name passes if it is in modeNames or equals one extra fixed name, and AsymmetricCrypto
      // receives the lowercased form, not the caller's spelling.
      if ((!modeNames.contains(str)) && (!str.equals(Strings.joinInts3(2774, 4, 76)))) {
        throw new CryptoException(StringBuilderUtil.appendCode(2818, 16, 38, StringBuilderUtil.appendCodeAndString(2778, 40, 12, new StringBuilder(), name)));
      }
      return new AsymmetricCrypto(str);
    }
    catch (Throwable thrown)
    {
      // The cast inside rethrowUnchecked is erased, so the original Throwable leaves unchanged.
      // The RuntimeException return type only lets the call be written as a throw, so the method
      // needs no trailing return.
      throw rethrowUnchecked(thrown);
    }
  }
  
  @Override
  public StreamWriter createStream(String name)
  {
    try
    {
      String str = name.toLowerCase();
      // Every cipher stream built here gets defaultTag, where LegacyAlgorithmRegistry passes null.
      if (cipherNames.contains(str)) {
        return new CipherStream(str, defaultTag);
      }
      // Two specific names are rejected with their own message before the general unsupported-name
      // error.
      if ((str.equals(Strings.joinInts3(2834, 3, 47))) || (str.equals(Strings.joinInts3(2837, 3, 30)))) {
        throw new CryptoException(StringBuilderUtil.appendCode(2856, 43, 58, StringBuilderUtil.appendCodeAndString(2840, 16, 27, new StringBuilder(), name)));
      }
      throw new CryptoException(StringBuilderUtil.appendCode(2933, 16, 61, StringBuilderUtil.appendCodeAndString(2899, 34, 82, new StringBuilder(), name)));
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  @Override
  public StreamWriter createEncoder(String name)
  {
    return createStream(name);
  }
  
  @Override
  public CipherEngine2 openWriter(String name)
    throws CryptoException
  {
    String str = name.toLowerCase();
    // Three fixed names select BlockCipherAlgorithm and three others select ModeCipherAlgorithm,
    // both with defaultTag. This method declares CryptoException, so it throws directly without
    // the catch wrapper.
    if ((str.equals(Strings.joinInts3(3074, 3, 73))) || (str.equals(Strings.joinInts3(3077, 4, 68))) || (str.equals(Strings.joinInts3(3081, 9, 18)))) {
      return new BlockCipherAlgorithm(str, defaultTag);
    }
    if ((str.equals(Strings.joinInts3(3090, 7, 81))) || (str.equals(Strings.joinInts3(3097, 6, 91))) || (str.equals(Strings.joinInts3(3103, 7, 50)))) {
      return new ModeCipherAlgorithm(str, defaultTag);
    }
    throw new CryptoException(StringBuilderUtil.appendCode(3149, 16, 5, StringBuilderUtil.appendCodeAndString(3110, 39, 38, new StringBuilder(), name)));
  }
  
  @Override
  public ByteSink openReader(String name)
    throws CryptoException
  {
    String str = name.toLowerCase();
    // One name is rewritten to an alias before the paddingNames check, so both spellings yield a
    // SecureRandomSource built from the rewritten name, while the error still quotes the original.
    if (str.equals(Strings.joinInts3(3005, 3, 34))) {
      str = Strings.joinInts3(3008, 7, 32);
    }
    if (paddingNames.contains(str)) {
      return new SecureRandomSource(str);
    }
    throw new CryptoException(StringBuilderUtil.appendCode(3058, 16, 127, StringBuilderUtil.appendCodeAndString(3015, 43, 97, new StringBuilder(), name)));
  }
  
  @Override
  public BlockCipher createDecoder(String name)
  {
    try
    {
      String str = name.toLowerCase();
      if (macNames.contains(str)) {
        return new HmacDigester(str);
      }
      throw new CryptoException(StringBuilderUtil.appendCode(2989, 16, 55, StringBuilderUtil.appendCodeAndString(2949, 40, 0, new StringBuilder(), name)));
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  @Override
  public String getName()
  {
    return providerName;
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
    throws T
  {
    throw (T)thrown;
  }
}
