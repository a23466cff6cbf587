/*
 * Abstract subclass of ArrayHolder that adds no members of its own.
 */
package app.text;

public abstract class AbstractKeySpec extends ArrayHolder {
}
