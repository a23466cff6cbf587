package app.text;

/**
 * One element of a SequenceEncoder's set, kept as read with its own tag.
 */
public class EmptyNode extends BerReader {
}
