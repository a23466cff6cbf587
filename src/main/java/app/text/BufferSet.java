/*
 * Holds the two coordinates of a point as NumericValue fields.
 */
package app.text;

/**
 * An Ed25519 point (x, y) as EdMath.doubleScalarMult25519 leaves it.
 */
public class BufferSet {
    public NumericValue x = new NumericValue();
    public NumericValue y = new NumericValue();
}
