/*
 * PlainDataPacket subclass that adds no members of its own.
 */
package app.text;

public class DefaultTransform extends PlainDataPacket {

}
