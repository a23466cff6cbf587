/*
 * Keystream cipher with 8-byte blocks whose next key block comes from running
 * IntCipherRound.encryptBlock on the pending block with a 32-word schedule loaded from the key.
 */
package app.text;

public class BlockCipher2 extends KeystreamCipher
{

	public int[] keySchedule;

	public BlockCipher2(byte[] key, byte[] iv, int offset, int length, int seed)
	{
		super(iv, 8, 8, offset, length, seed);
		keySchedule = new int[32];
		IntCipherRound.loadWords(key, 0, keySchedule);
		ivSet = true;
	}

	@Override
	public void nextKeyBlock()
	{
		IntCipherRound.encryptBlock(pending, keySchedule);
	}
}
