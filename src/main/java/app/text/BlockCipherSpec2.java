package app.text;

import nts.*;

public class BlockCipherSpec2 extends BaseCipher2 {

	public BlockCipherSpec2 () {
		super();
		// Verify mode accepts keys from 8 bits up, in 8-bit steps; otherwise keys must be 112 to
		// 128 bits.
		if (Flags.verifyMode) {
			keySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
		} else {
			keySizes = new KeySizeRange[] { new KeySizeRange(112, 128, 8) };
		}
		ivSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };		
		ivBits = 64;
		tagBits = 64;
		decryptIvBits = 64;
		encryptMode = 1;
		decryptMode = 1; 
	}
		
	@Override
	public void generateEncryptIv () { setEncryptIv(Bytes.randomBytes(ivBits / 8)); }

	@Override
	public Transformer createEncryptor(byte[] key, byte[] iv) {
		// Encryptor and decryptor are built from the same modes and tag length, so both sides must
		// keep them equal.
		return new BlockCipherEncryptState (key, iv, encryptMode, decryptMode, tagBits);
	}

	@Override
	public void generateDecryptIv () { setDecryptIv(Bytes.randomBytes(decryptIvBits / 8)); }

	@Override
	public Transformer createDecryptor(byte[] key, byte[] iv) {
		return new BlockCipherState(key, iv, encryptMode, decryptMode, tagBits);
	}

}
