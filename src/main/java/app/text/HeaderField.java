/*
 * A plain name and value holder; HeadersFrame lowercases the name only when encoding.
 */
package app.text;

/** One header of an HTTP/2 header block. */
public class HeaderField {
    public String name;
    public String value;

    public HeaderField(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
