/*
 * A variant of AlgorithmRegistry that reuses the inherited name lists under different acceptance
 * rules. openStore skips lowercasing and accepts two extra names, and createStream rewrites four
 * cipher names before building the stream. openWriter draws on kdfNames, every cipher it builds
 * gets a null tag instead of defaultTag, and getName reports defaultName.
 */
package app.text;

public class LegacyAlgorithmRegistry
  extends AlgorithmRegistry
{
  public static final String defaultName = Strings.joinInts3(2170, 41, 88);
  
  @Override
  public ArrayHolder openStore(String name)
  {
    try
    {
      // Unlike the base class, the name is not lowercased, so the check is case-sensitive and
      // AsymmetricCrypto receives the caller's spelling.
      if ((!modeNames.contains(name)) && (!name.equals(Strings.joinInts3(2211, 4, 50))) && (!name.equals(Strings.joinInts3(2215, 5, 83)))) {
        throw new CryptoException(StringBuilderUtil.appendCode(2260, 16, 28, StringBuilderUtil.appendCodeAndString(2220, 40, 0, new StringBuilder(), name)));
      }
      return new AsymmetricCrypto(name);
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  @Override
  public StreamWriter createStream(String name)
  {
    try
    {
      String str = name.toLowerCase();
      // Membership is checked before the rewrite, so a name must be listed under its original
      // form, and a rewritten target need not be in cipherNames.
      if (!cipherNames.contains(str)) {
        throw new CryptoException(StringBuilderUtil.appendCode(2362, 16, 3, StringBuilderUtil.appendCodeAndString(2328, 34, 66, new StringBuilder(), name)));
      }
      if (Strings.joinInts3(2276, 6, 44).equals(str)) {
        str = Strings.joinInts3(2282, 7, 9);
      } else if (Strings.joinInts3(2289, 6, 106).equals(str)) {
        str = Strings.joinInts3(2295, 7, 105);
      } else if (Strings.joinInts3(2302, 6, 93).equals(str)) {
        str = Strings.joinInts3(2308, 7, 0);
      } else if (Strings.joinInts3(2315, 6, 99).equals(str)) {
        str = Strings.joinInts3(2321, 7, 49);
      }
      return new CipherStream(str, null);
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
    if ((str.equals(Strings.joinInts3(2503, 7, 15))) || (str.equals(Strings.joinInts3(2510, 6, 110)))) {
      return new ModeCipherAlgorithm(str, null);
    }
    // The kdfNames check uses the name as given, while the engine is built from the lowercased
    // form.
    if (kdfNames.contains(name)) {
      return new BlockCipherAlgorithm(str, null);
    }
    throw new CryptoException(StringBuilderUtil.appendCode(2555, 16, 118, StringBuilderUtil.appendCodeAndString(2516, 39, 83, new StringBuilder(), name)));
  }
  
  @Override
  public ByteSink openReader(String name)
    throws CryptoException
  {
    String str = name.toLowerCase();
    // This is the same alias rewrite as in the base class, with its own constants and message.
    if (str.equals(Strings.joinInts3(2434, 3, 121))) {
      str = Strings.joinInts3(2437, 7, 36);
    }
    if (paddingNames.contains(str)) {
      return new SecureRandomSource(str);
    }
    throw new CryptoException(StringBuilderUtil.appendCode(2487, 16, 46, StringBuilderUtil.appendCodeAndString(2444, 43, 58, new StringBuilder(), name)));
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
      throw new CryptoException(StringBuilderUtil.appendCode(2418, 16, 13, StringBuilderUtil.appendCodeAndString(2378, 40, 59, new StringBuilder(), name)));
    }
    catch (Throwable thrown)
    {
      throw rethrowUnchecked(thrown);
    }
  }
  
  @Override
  public String getName()
  {
    return defaultName;
  }
  
  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown)
    throws T
  {
    // It is declared again here because the base class's copy is private.
    throw (T)thrown;
  }
}
