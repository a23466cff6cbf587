/*
 * Keystream cipher with 8-byte blocks whose key blocks come from a HashState keyed at construction
 * and combined with the pending block by CipherSpec2.xorWithStream.
 */
package app.text;

public class HashBlockCipher extends KeystreamCipher
{
	public HashState hashState;

	public HashBlockCipher(byte[] key, byte[] iv, int offset, int length)
	{
		super(iv, 8, 8, offset, length, 8);
		hashState = new HashState();
		hashState.init(key);
		finished = true;
		finished = true;
	}

	@Override
	public void nextKeyBlock()
	{
		CipherSpec2.xorWithStream(pending, hashState);
	}
}
