/*
 * super.clone copies fields shallowly, so arrays and other referenced objects stay shared between
 * the copies.
 */
package app.text;

/** Cloneable base of the small value classes (attributes, proxy settings, cipher specs). */
public class BaseCipher implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
