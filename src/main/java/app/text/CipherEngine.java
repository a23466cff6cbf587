/*
 * Key agreement extension built from two KeyPayload objects: pendingState holds the chosen type
 * and the peer's key, and activeState holds the locally generated key. setMode must run before
 * setPeerKeyBytes or generateKeys, which need pendingState. generateKeys must run before
 * getPublicKey or getSharedSecret. The secret is derived from both states.
 */
package app.text;

import nts.*;

import java.math.BigInteger;

public class CipherEngine extends TlsExtension
{
	public KeyPayload activeState = null;
	public KeyPayload pendingState = null;

	@Override
	public byte[] getSharedSecret()
	{
		return Bytes.deriveSharedSecret(activeState, pendingState);
	}

	@Override
	public void generateKeys(int gen)
	{
		commitPendingState();
	}

	/**
	 * Accepts only codes 23, 24, 25, 29 and 30, giving type ids 0, 1, 2, 5 and 6; for example 29
	 * gives 5. A true flag also records the code in groupBits.
	 */
	public void setMode(int b, boolean flag)
	{
		int id;
		switch (b)
		{
			case 23:
				id = 0;
				break;
			case 24:
				id = 1;
				break;
			case 25:
				id = 2;
				break;
			case 29:
				id = 5;
				break;
			case 30:
				id = 6;
				break;
			default:
				throw new SdkException(StringTable.formatInts(12572, 25, 87));
		}
		if (pendingState == null)
			pendingState = new KeyPayload();
		pendingState.typeId = id;
		if (flag)
			groupBits = b;
	}

	@Override
	public byte[] getPaddedPublicKey()
	{
		return getPublicKey();
	}

	@Override
	public byte[] getPaddedSharedSecret()
	{
		return getSharedSecret();
	}

	@Override
	public byte[] getPublicKey()
	{
		if (activeState.isLegacyType())
			return activeState.toEncodedBytes(false);
		else
			return activeState.rawPublic;
	}

	public void commitPendingState()
	{
		activeState = (KeyPayload) Bytes.generateKey(pendingState.typeId);
	}

	@Override
	public void setPeerKeyBytes(byte[] data)
	{
		// Legacy types split the encoded key and size it from the x part, so 32 bytes of x give a
		// keySize of 256. Other types keep the bytes raw.
		if (pendingState.isLegacyType())
		{
			pendingState.splitEncoded(data);
			keySize = pendingState.publicX == null ? 0 : pendingState.publicX.length * 8;
		}
		else
		{
			pendingState.rawPublic = data;
			keySize = data.length * 8;
		}
	}

	@Override
	public void computeSharedSecret()
	{
	}

	@Override
	public void setPeerPublicKey(BigInteger pub)
	{
	}

	@Override
	public void setPublicKey(BigInteger pub)
	{
	}

	/**
	 * Ids 3 and 5 both give 29, and ids 4 and 6 both give 30. So mapAlgorithm(3) followed by
	 * setMode yields type id 5, not 3.
	 */
	public static int mapAlgorithm(int id)
	{
		switch (id)
		{
			case 0x0000:
				return 23;
			case 0x0001:
				return 24;
			case 0x0002:
				return 25;
			case 0x0003:
			case 0x0005:
				return 29;
			case 0x0004:
			case 0x0006:
				return 30;
			default:
				throw new SdkException(StringTable.formatInts(12544, 28, 95));
		}
	}
}
