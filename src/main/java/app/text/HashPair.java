package app.text;

/**
 * This class holds a pair of {@link ByteSink} values.
 */
public class HashPair extends BaseCipher
{
  // Variables
  //-------------------------------------------------------------------------

  /**
   * The first value in this pair.
   */
  public ByteSink first;

  /**
   * The second value in this pair.
   */
  public ByteSink second = new ByteSink();

  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Creates a new, empty instance of this class.
   */
  public HashPair()
  {
    first = new ByteSink();
  }

  /**
   * Constructs a new <code>HashPair</code> object using the specified parameter
   * values.
   * @param first The first value in this pair.
   * @param second The second value in this pair.
   */
  public HashPair(String first, String second)
  {
    this.first = new ByteSink();
    this.first.set(first);
    this.second.set(second);
  }
}
