/*
 * Reads and writes a long as length big-endian bytes at offset, delegating both directions to
 * Codec.
 */
package app.text;

// ########## CLASS LongCodec #########################################
public class LongCodec
	extends AbstractLongCodec
{


	public long decodeLong(byte[] data, int offset, int length) {
		return Codec.readLongBigEndian(data, offset, length);
	}


	public void encodeLong(long value, byte[] data, int offset, int length) {
		Codec.writeLongBigEndian(value, data, offset, length);
	}

}
