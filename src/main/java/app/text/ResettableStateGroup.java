package app.text;

public class ResettableStateGroup
  extends BaseCipher
{
  public TextBuffer stateOne = new TextBuffer();
  public TextBuffer stateTwo = new TextBuffer();
  public TextBuffer stateThree = new TextBuffer();
  public TextBuffer stateFour = new TextBuffer();
  public TextBuffer stateFive = new TextBuffer();
  public TextBuffer stateSix = new TextBuffer();
  public TextBuffer stateSeven = new TextBuffer();
  
  public void resetAll()
  {
    stateOne.clear();
    stateTwo.clear();
    stateThree.clear();
    stateFour.clear();
    stateFive.clear();
    stateSix.clear();
    stateSeven.clear();
  }
}
