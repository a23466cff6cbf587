/*
 * Holds three NumericValue fields.
 */
package app.text;

public class ValueTriple {

	/**
	 * Stores the given references as they are, so they may be shared with the caller or be null;
	 * the no-argument constructor creates fresh values instead.
	 */
	public ValueTriple(NumericValue element1, NumericValue element2, NumericValue element3) {
		this.first = element1;
		this.second = element2;
		this.third = element3;
	}
	
	public ValueTriple() {
		this.first = new NumericValue();
		this.second = new NumericValue();
		this.third = new NumericValue();
	}
	
	public NumericValue first, second, third;
}
