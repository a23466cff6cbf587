package app.text;

/**
 * This is a {@link ParserBase} subclass whose processing step only clears
 * its state.
 */
public class ResetFlag extends ParserBase
{
  // Constructors
  //-------------------------------------------------------------------------

  /**
   * Constructs a <code>ResetFlag</code> object and sets its initial state.
   */
  public ResetFlag()
  {
    state = 2;
  }

  // Methods
  //-------------------------------------------------------------------------

  @Override
public void clearState(byte[] data, int offset, int length)
  {
    // Clear the state
    state = 0;
  }
}
