/*
 * Pairs a namespace URI, stored in localName, with its prefix, storing both exactly as given.
 */
package app.text;

/** A namespace declaration: localName holds the namespace URI, prefix the prefix it is bound to. */
public class ScopedName {
    public String localName;
    public String prefix;

    public ScopedName(String uri, String prefix) {
        this.localName = uri;
        this.prefix = prefix;
    }
}
