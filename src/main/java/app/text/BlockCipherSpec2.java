/*
 * Configures a cipher with 64-bit blocks, a 64-bit IV and a 64-bit MAC, and picks its key sizes by
 * Flags.verifyMode. It hands key, IV, mode, padding and MAC size to separate encryptor and
 * decryptor state objects.
 */
package app.text;

import nts.*;

public class BlockCipherSpec2 extends BaseCipher2 {

	public BlockCipherSpec2 () {
		super();
		// Verify mode lowers the smallest allowed key size from 112 to 8.
		if (Flags.verifyMode) {
			keySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
		} else {
			keySizes = new KeySizeRange[] { new KeySizeRange(112, 128, 8) };
		}
		blockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };		
		ivBits = 64;
		macBits = 64;
		ivBits = 64;
		mode = 1;
		padding = 1; 
	}
		
	@Override
	public void generateIv () { setIv(Bytes.randomBytes(ivBits / 8)); }

	@Override
	public Transformer createEncryptor(byte[] key, byte[] iv) {
		return new BlockCipherEncryptState (key, iv, mode, padding, macBits);
	}

	public void generateDecryptIv () { setIv(Bytes.randomBytes(ivBits / 8)); }

	@Override
	public Transformer createDecryptor(byte[] key, byte[] iv) {
		return new BlockCipherState(key, iv, mode, padding, macBits);
	}

}
