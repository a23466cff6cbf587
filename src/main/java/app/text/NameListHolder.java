/*
 * Copies the first and second contents of each ParameterHolder in a list into parallel name and
 * value arrays, index for index.
 */
package app.text;

public class NameListHolder
{
  public String[] nameList = null;
  public String[] valueList = null;
  
  public NameListHolder(CloneableList2 parameters)
  {
    // An empty list leaves both arrays null rather than empty.
    if (parameters.size() == 0) {
      return;
    }
    nameList = new String[parameters.size()];
    valueList = new String[parameters.size()];
    for (int i = 0; i < parameters.size(); i++)
    {
      nameList[i] = ((ParameterHolder)parameters.get(i)).state.first.contents();
      valueList[i] = ((ParameterHolder)parameters.get(i)).state.second.contents();
    }
  }
}
