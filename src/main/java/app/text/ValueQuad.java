/*
 * Holds four NumericValue fields, each created fresh by the constructor so none starts null.
 */
package app.text;

public class ValueQuad {

	public ValueQuad()
	{
		this.first = new NumericValue();
		this.second = new NumericValue();
		this.third = new NumericValue();
		this.fourth = new NumericValue();
    }
	
	public NumericValue first, second, third, fourth;
}
