/*
 * It holds only public fields with no checks, and subclasses fill entries and count themselves.
 */
package app.text;

/**
 * Base of the asymmetric algorithms that EngineFactory.openStore hands out: the key sizes the
 * algorithm allows and the key size in bits it uses.
 */
public abstract class ArrayHolder {
    public KeySizeRange[] entries;
    public int count;
}
