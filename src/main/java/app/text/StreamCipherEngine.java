/*
 * Adapts KeystreamCipher2 to KeystreamCipher: the constructor keys the core with key, IV and
 * starting counter, and nextKeyBlock has the core process the pending buffer.
 */
package app.text;

public class StreamCipherEngine
  extends KeystreamCipher
{
  public KeystreamCipher2 cipherCore;
  
  public StreamCipherEngine(byte[] key, byte[] iv, int roundCount, int ivLength, long counter)
  {
    super(iv, 64, 64, roundCount, ivLength, 64);
    cipherCore = new KeystreamCipher2();
    cipherCore.initialize(key, iv, counter);
    // Both flags are set because the core is already initialised here.
    finished = true;
    ivSet = true;
  }
  
  @Override
  public void nextKeyBlock()
    throws CryptoException
  {
    cipherCore.processBytes(pending);
  }
}
