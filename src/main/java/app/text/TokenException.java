/*
 * Passes an HtmlTokenizer error code and message to CodedException's code-and-message constructor.
 */
package app.text;

/** Error of HtmlTokenizer: 201 unmatched end tag, 202/203 unknown namespace or prefix, 204 bad markup, 207/210 path. */
public class TokenException extends CodedException {
    public TokenException(int code, String message) {
        super(code, message);
    }
}
