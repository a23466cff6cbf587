/*
 * Read-only configuration contract: single strings are addressed by group and key, while lists and
 * maps are addressed by one name from Keys. The constants are plain Strings, so stored
 * configuration must use exactly these texts; changing a constant's value stops lookups of data
 * stored under the old text.
 */
package config;

import java.util.List;
import java.util.Map;

/**
 * Configuration values by group and key, plus named lists and maps (ProtocolSettings reads them).
 */
public interface ConfigSource {
    /** Names of the lists and maps. */
    final class Keys {
        /** Device parameters to collect (all when empty). */
        public static final String ALLOWED_LIST = "allowedList";
        /** Directory server id to its encryption key (Base64 X.509 SubjectPublicKeyInfo). */
        public static final String MAP_ONE = "directoryServerKeys";
        /** Directory server id to the key that signs its ACSs' signed content (Base64 SubjectPublicKeyInfo). */
        public static final String MAP_TWO = "directoryServerSigningKeys";
        public static final String LIST_ONE = "listOne";
        /** Package names for which the signature check is on (all when empty). */
        public static final String LIST_TWO = "signatureCheckPackages";
        /** Trusted installer packages. */
        public static final String LIST_THREE = "trustedInstallers";
        public static final String NAME = "name";
        /** Expected SHA-256 of the app's signing certificate (hex, colons allowed). */
        public static final String PATH = "signatureDigest";
        public static final String EXTRA = "extra";

        /**
         * The private constructor means Keys only holds constants and can never be instantiated.
         */
        private Keys() {
        }
    }

    /**
     * Two-level lookup: group first, then key within it.
     */
    String getString(String group, String key);

    /**
     * Takes one of the Keys names, such as ALLOWED_LIST or LIST_TWO.
     */
    List<String> getList(String key);

    /**
     * Takes a map name such as MAP_ONE or MAP_TWO; entries pair a directory server id with a
     * Base64 key.
     */
    Map<String, String> getMap(String key);
}
