/*
 * Keccak variant with 224-bit output and 144-byte rate; clone copies the running state into a new
 * instance.
 */
package app.text;

public class HashParameters extends Keccak
{
	public HashParameters()
	{
		this.outputBits = 224;
		this.rateBytes = 144;
		this.reset();

	}

	@Override
	public Object clone()
	{
		HashParameters copy = new HashParameters();
		this.copyTo(copy);
		return copy;

	}

}
