/*
 * The constant is built once when the class loads, and the class cannot be instantiated.
 */
package app.text;

/** An algorithm name (a hidden string: an opaque token, see OpaqueText). */
public final class AlgorithmNames {
    public static final String ALGORITHM_NAME = OpaqueText.token("AlgorithmNames.ALGORITHM_NAME", 0, 0, 0);

    private AlgorithmNames() {
    }
}
