/*
 * Keystream cipher whose key block comes from four words unpacked from the key bytes; each
 * nextKeyBlock packs them into pending, and the IV counts as already set.
 */
package app.text;

public class ScratchBlock extends KeystreamCipher
{
	public int[] scratchWords;

	public ScratchBlock(byte[] keyBytes, byte[] buffer, int offset, int count, int mode)
	{
		super(buffer, buffer.length, buffer.length, offset, count, mode);
		this.scratchWords = new int[4];
		WordPacker.unpackWords(keyBytes, this.scratchWords);
		this.ivSet = true;

	}

	@Override
	public void nextKeyBlock()
	{
		WordPacker.packWords(this.pending, this.scratchWords);

	}

}
