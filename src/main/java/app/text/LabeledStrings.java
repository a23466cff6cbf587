/*
 * Groups a name, title, comment and value as public strings; every constructor sets all four.
 */
package app.text;

/**
 * Contains a string, some descriptive text and a value.
 */
public class LabeledStrings
{
  /**
   * Defaults every field to the empty string, so none starts out null.
   */
  public LabeledStrings()
  {
    name = "";
    title = "";
    comment = "";
    value = "";
  }

  /**
   * A name or other short identifier.
   */
  public String name;

  /**
   * A title or other short identifier.
   */
  public String title;

  /**
   * Descriptive text.
   */
  public String comment;

  /**
   * An optional value.
   */
  public String value;

  /**
   * Constructor
   *
   * @param name the name, also used as the value
   */
  public LabeledStrings(String name)
  {
    this.name = name;
    title = "";
    comment = "";
    // Value mirrors the name, e.g. new LabeledStrings("id") gives name "id", value "id" and empty
    // title and comment.
    this.value = name;
  }

  /**
   * Constructor
   *
   * @param title   a title or other short identifier
   * @param name    the name
   * @param comment descriptive text
   * @param value   an optional value
   */
  public LabeledStrings(String title, String name, String comment, String value)
  {
    // Arguments come title first, then name; the strings are stored as given, so a null argument
    // stays null.
    this.name = name;
    this.title = title;
    this.comment = comment;
    this.value = value;
  }
}
