package app.text;

/**
 * Holds four independent {@link NumericValue}s, constructed as a unit.
 */
public class QuadStore {

    public NumericValue slotA = new NumericValue();
    public NumericValue slotB = new NumericValue();
    public NumericValue slotC = new NumericValue();
    public NumericValue slotD = new NumericValue();

}
