/*
 * Declares no members, so it behaves exactly as PlainDataPacket under its own type name.
 */
package app.text;

public class DefaultLongStateHash extends PlainDataPacket {
}
