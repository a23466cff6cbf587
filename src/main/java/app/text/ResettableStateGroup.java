/*
 * Holds seven ByteSink objects created with the group, and resetAll clears them together in field
 * order.
 */
package app.text;

public class ResettableStateGroup
  extends BaseCipher
{
  public ByteSink stateOne = new ByteSink();
  public ByteSink stateTwo = new ByteSink();
  public ByteSink stateThree = new ByteSink();
  public ByteSink stateFour = new ByteSink();
  public ByteSink stateFive = new ByteSink();
  public ByteSink stateSix = new ByteSink();
  public ByteSink stateSeven = new ByteSink();
  
  public void resetAll()
  {
    // The fields are public and can be replaced, so a null in any of them makes resetAll throw at
    // that step.
    stateOne.clear();
    stateTwo.clear();
    stateThree.clear();
    stateFour.clear();
    stateFive.clear();
    stateSix.clear();
    stateSeven.clear();
  }
}
