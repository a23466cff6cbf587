package app.text;

/** The CipherEngine2 specs built on this library's own block and stream engines. */
public abstract class BaseCipher2 extends CipherEngine2 {
}
