/*
 * Declares an empty subclass that inherits all its behavior from ValueNode.
 */
package app.text;

public class ExtraCodec extends ValueNode {

}
