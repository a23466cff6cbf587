/*
 * Transformer that also lets callers set and read a byte array.
 */
package app.text;

public interface ByteCodec extends Transformer
{
	void setData(byte[] kdfData);

	byte[] getData();
}
