/*
 * Splits a cipher suite name into key exchange, bulk cipher, MAC and key size, and looks a name up
 * in the default SSLContext's list of supported suites.
 */
package app.text;

import java.util.Locale;

import javax.net.ssl.SSLContext;

/**
 * A TLS cipher suite read from its standard name (TLS_kx_WITH_cipher_mac, or TLS_cipher_mac for
 * TLS 1.3), checked against the suites the platform's TLS supports.
 */
public class NumberFormatter {
    public String suite;
    /** The bulk cipher part, e.g. AES_128_GCM. */
    public String cipherName;
    public String keyExchange;
    public String mac;
    public int keyBytes;

    public static NumberFormatter parse(String name, boolean alternate) {
        NumberFormatter info = new NumberFormatter();
        info.suite = name;
        String rest = name.toUpperCase(Locale.ROOT);
        // Drops the protocol prefix up to the first '_'. "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256"
        // leaves "ECDHE_RSA_WITH_AES_128_GCM_SHA256", which gives key exchange "ECDHE_RSA", cipher
        // "AES_128_GCM" and MAC "SHA256"; "TLS_AES_256_GCM_SHA384" has no _WITH_, so its key
        // exchange is "".
        rest = rest.substring(rest.indexOf('_') + 1);
        int with = rest.indexOf("_WITH_");
        info.keyExchange = with < 0 ? "" : rest.substring(0, with);
        rest = with < 0 ? rest : rest.substring(with + 6);
        int last = rest.lastIndexOf('_');
        info.cipherName = rest.substring(0, last);
        info.mac = rest.substring(last + 1);
        // Key bytes are 24 for 3DES and 32 for ChaCha20; otherwise they come from a part made only
        // of digits, so "AES_128_GCM" gives 128 / 8 = 16.
        info.keyBytes = info.cipherName.startsWith("3DES") ? 24 : info.cipherName.startsWith("CHACHA20") ? 32 : 0;
        for (String part : info.cipherName.split("_")) {
            if (part.matches("\\d+"))
                info.keyBytes = Integer.parseInt(part) / 8;
        }
        return info;
    }

    /** The suite's place (from 1) in the platform's supported list, 0 when it is not there. */
    public static int compare(String name, boolean alternate) {
        try {
            String[] supported = SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites();
            for (int i = 0; i < supported.length; i++) {
                // The match ignores case and any spaces around the name; any failure while reading
                // the list gives 0.
                if (supported[i].equalsIgnoreCase(name.trim()))
                    return i + 1;
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    public boolean isExportGrade() {
        return suite.toUpperCase(Locale.ROOT).contains("EXPORT");
    }

    /** The block mode (the cipher name's last part, e.g. GCM, CBC). */
    public String getMode() {
        return cipherName.substring(cipherName.lastIndexOf('_') + 1);
    }

    public int getMacBits() {
        // "SHA" gives 160 bits, "MD5" 128 and "SHA384" 384; any other MAC gives 0.
        return mac.equals("SHA") ? 160 : mac.equals("MD5") ? 128 : mac.startsWith("SHA") ? Integer.parseInt(mac.substring(3)) : 0;
    }

    /** The key exchange and authentication, e.g. ECDHE_RSA (empty for TLS 1.3 suites). */
    public String getProtocolName() {
        return keyExchange;
    }
}
