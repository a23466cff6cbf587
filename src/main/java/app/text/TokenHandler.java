/*
 * Defines the callbacks for tokenizer events. Markup pieces arrive as text callbacks, and element
 * boundaries arrive with namespace URI, local and qualified names plus an empty-element flag.
 * Namespace scopes open and close by prefix.
 */
package app.text;

/** Receives the events of HtmlTokenizer. */
public interface TokenHandler {
    void onComment(String text);

    void onDeclaration(String text);

    void onProcessingInstruction(String text);

    void onText(String text);

    void onRawText(String text);

    void onTagText(String tag, String text);

    /** The handler may replace the decoded text in value[0]. */
    void onEntity(String name, String[] value);

    void onError(int code, String message);

    void onNamespace(String prefix, String uri);

    void onNamespaceEnd(String prefix);

    void onStartElement(String uri, String localName, String qName, boolean empty);

    void onEndElement(String uri, String localName, String qName, boolean empty);
}
