/*
 * Shared base that gives each parser a public state number next to its abstract byte-range step.
 */
package app.text;

/**
 * Base of the parsers that keep a state number; clearState is their processing step.
 */
public abstract class ParserBase {
    public int state;

    public abstract void clearState(byte[] data, int offset, int length);
}
