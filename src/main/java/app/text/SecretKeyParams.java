/*
 * Maps a key type id to an RFC 8410 OID, placed in the header value of a new ValueNode.
 */
package app.text;

/**
 * Algorithm identifiers of the Edwards and Montgomery key types (RFC 8410), by type id.
 */
public class SecretKeyParams {
    /** 3 Ed25519, 4 Ed448, 5 X25519, 6 X448: the AlgorithmIdentifier, with no parameters. */
    public static ValueNode encodeAlgorithm(int type) {
        ValueNode id = new ValueNode();
        // Any type other than 3, 4 or 5, including unknown ids, yields 1.3.101.111.
        id.header.value = type == 3 ? "1.3.101.112" : type == 4 ? "1.3.101.113" : type == 5 ? "1.3.101.110" : "1.3.101.111";
        return id;
    }
}
