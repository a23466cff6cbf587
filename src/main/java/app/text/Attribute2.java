/*
 * A mutable holder with no checks; value keeps the array reference it was given rather than a
 * copy.
 */
package app.text;

/**
 * A named value (certificate extension or chain attribute) and whether it is critical.
 */
public class Attribute2 {
    public String name;
    public byte[] value;
    public boolean critical;

    public Attribute2(String name, byte[] value, boolean critical) {
        this.name = name;
        this.value = value;
        this.critical = critical;
    }
}
