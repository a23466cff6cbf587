/*
 * Each constant is an opaque token from OpaqueText.token. It is labelled with its own qualified
 * field name and zeros for the other three arguments, and the class cannot be instantiated.
 */
package app.text;

/** Names of certificate attributes (hidden strings: opaque tokens, see OpaqueText). */
public final class AttributeNames {
    public static final String ENCODED_NAME = OpaqueText.token("AttributeNames.ENCODED_NAME", 0, 0, 0);
    public static final String REVISION = OpaqueText.token("AttributeNames.REVISION", 0, 0, 0);
    public static final String SIGNATURE = OpaqueText.token("AttributeNames.SIGNATURE", 0, 0, 0);
    public static final String USAGE = OpaqueText.token("AttributeNames.USAGE", 0, 0, 0);

    private AttributeNames() {
    }
}
