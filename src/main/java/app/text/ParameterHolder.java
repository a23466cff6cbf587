/*
 * Wraps a HashPair state; the default constructor makes a fresh one, and clone wraps the result of
 * the state's clone() in a new holder.
 */
package app.text;

public class ParameterHolder implements Cloneable
{
	public HashPair state;

	public ParameterHolder()
	{
		this.state = null;
		this.state = new HashPair();

	}

	public ParameterHolder(HashPair state)
	{
		this.state = state;

	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return new ParameterHolder((HashPair)this.state.clone());

	}

}
