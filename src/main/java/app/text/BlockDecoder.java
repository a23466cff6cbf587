/*
 * Block feedback mode whose block size equals seed and whose per-block step follows mode: modes 3
 * and 4 encrypt the pending block, and all others decrypt it. The constructor expands the key into
 * the matching schedule and takes rounds from expandKey, replacing the default of 10.
 */
package app.text;

public class BlockDecoder extends BlockFeedbackMode
{
	public int[] schedule = new int[120];
	public int rounds = 10;
	public int blockSize;

	public BlockDecoder(byte[] key, byte[] iv, int offset, int length, int seed, int algo)
	{
		super(iv, seed, seed, offset, length, algo);
		blockSize = seed;
		int[] otherSchedule = new int[120];
		// modes 3 and 4 keep the forward schedule, the others the inverse one
		if (mode != 4 && mode != 3)
			rounds = BlockCipherCore.expandKey(key, seed, otherSchedule, schedule);
		else
			rounds = BlockCipherCore.expandKey(key, seed, schedule, otherSchedule);
		ivSet = true;
	}

	@Override
	public void nextBlock()
	{
		if (mode == 4 || mode == 3)
			BlockCipherCore.encryptBlock(pending, schedule, rounds, blockSize);
		else
			BlockCipherCore.decryptBlock(pending, schedule, rounds, blockSize);
	}
}
