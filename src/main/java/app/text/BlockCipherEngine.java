package app.text;

/**
 * Extends KeystreamCipher with an 8-byte block, using two or three key
 * schedules loaded from the key.
 */
public class BlockCipherEngine extends KeystreamCipher {
	public int[] schedule1;
	public int[] schedule2;
	public int[] schedule3;

	{
		schedule1 = new int[32];
		schedule2 = new int[32];
		schedule3 = new int[32];
	}

	public BlockCipherEngine(byte[] k, byte[] i, int t, int h, int n) {
		super(i, 8, 8, t, h, n);

		IntCipherRound.loadWords(k, 0, schedule1);
		IntCipherRound.loadWords(k, 8, schedule2);
		if (k.length == 24) {
			schedule3 = new int[32];
			IntCipherRound.loadWords(k, 16, schedule3);
		} else {
			schedule3 = schedule1;
		}
		this.ivSet = true;
	}

	@Override
	public void nextKeyBlock() {
		Cipher192Spec.encryptBlock(pending, schedule1, schedule2, schedule3);
	}
}
