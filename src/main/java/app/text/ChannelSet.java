/*
 * Groups four NumericValue instances, all created with the object so none starts out null.
 */
package app.text;

public class ChannelSet
{
  public NumericValue bufferA = new NumericValue();
  public NumericValue bufferB = new NumericValue();
  public NumericValue bufferC = new NumericValue();
  public NumericValue bufferD = new NumericValue();
}
