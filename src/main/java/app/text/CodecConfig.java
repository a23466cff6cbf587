package app.text;

import java.util.Vector;

/**
 * The header of a signed input: its algorithm (kind, one of OPTION_1..OPTION_14), the named
 * fields CodecSession reads, the certificate chain it carried (tokens) and the trusted
 * certificates (extraLines, kept across reset); rawDescription keeps the header as it came, which is
 * what was signed.
 */
public class CodecConfig extends AbstractSessionDescription {
    public static final String OPTION_1 = OpaqueText.token("CodecConfig.OPTION_1", 0, 0, 0);
    public static final String OPTION_2 = OpaqueText.token("CodecConfig.OPTION_2", 0, 0, 0);
    public static final String OPTION_3 = OpaqueText.token("CodecConfig.OPTION_3", 0, 0, 0);
    public static final String OPTION_4 = OpaqueText.token("CodecConfig.OPTION_4", 0, 0, 0);
    public static final String OPTION_5 = OpaqueText.token("CodecConfig.OPTION_5", 0, 0, 0);
    public static final String OPTION_6 = OpaqueText.token("CodecConfig.OPTION_6", 0, 0, 0);
    public static final String OPTION_7 = OpaqueText.token("CodecConfig.OPTION_7", 0, 0, 0);
    public static final String OPTION_8 = OpaqueText.token("CodecConfig.OPTION_8", 0, 0, 0);
    public static final String OPTION_9 = OpaqueText.token("CodecConfig.OPTION_9", 0, 0, 0);
    public static final String OPTION_10 = OpaqueText.token("CodecConfig.OPTION_10", 0, 0, 0);
    public static final String OPTION_11 = OpaqueText.token("CodecConfig.OPTION_11", 0, 0, 0);
    public static final String OPTION_12 = OpaqueText.token("CodecConfig.OPTION_12", 0, 0, 0);
    public static final String OPTION_13 = OpaqueText.token("CodecConfig.OPTION_13", 0, 0, 0);
    public static final String OPTION_14 = OpaqueText.token("CodecConfig.OPTION_14", 0, 0, 0);
    static final String[] OPTIONS = {OPTION_1, OPTION_2, OPTION_3, OPTION_4, OPTION_5, OPTION_6, OPTION_7,
        OPTION_8, OPTION_9, OPTION_10, OPTION_11, OPTION_12, OPTION_13, OPTION_14};

    public int kind;
    public int identifier;
    public ByteSink label = new ByteSink();
    public ByteSink keyId = new ByteSink();
    public ByteSink algorithm = new ByteSink();
    public ByteSink cipher = new ByteSink();
    public ByteSink password = new ByteSink();
    public ByteSink hashName = new ByteSink();
    public ByteSink salt = new ByteSink();
    public ByteSink issuer = new ByteSink();
    public ByteSink signer = new ByteSink();
    public ByteSink textValue = new ByteSink();
    public CharConsumer tokens = new CharConsumer();

    public CodecConfig() {
        reset();
    }

    public void reset() {
        clearAll();
        kind = -1;
        identifier = 0;
        for (ByteSink b : new ByteSink[]{label, keyId, algorithm, cipher, password, hashName, salt, issuer, signer, textValue})
            b.clear();
        tokens.reset();
    }

    public int getCount() {
        return identifier;
    }

    /** The algorithm's name, empty for an unknown kind. */
    public String getName() {
        return kind >= 0 && kind < OPTIONS.length ? OPTIONS[kind] : "";
    }

    public void setCipher(String type) {
        label.set(type);
    }

    /** Kinds 0-11 and 13 protect the payload; kind 12 leaves it unprotected. */
    public boolean isEncrypted() {
        return kind >= 0 && kind != 12;
    }

    /** ECDSA (kinds 6-8) and EdDSA (13) check with a key slot. */
    public boolean usesCertificate() {
        return kind == 6 || kind == 7 || kind == 8 || kind == 13;
    }

    /** RSA PKCS#1 v1.5 (kinds 3-5) and PSS (9-11) check through CodecStream. */
    public boolean usesCodec() {
        return kind >= 3 && kind <= 5 || kind >= 9 && kind <= 11;
    }

    /** The fields under the names CodecSession.applyConfig reads them by. */
    @Override
    public void addDescriptionLines(Vector lines) {
        addAttribute(lines, StringTable.joinInts5(1039, 3, 62), getName(), 2);
        ByteSink[] fields = {keyId, algorithm, cipher, password, label, hashName, salt, issuer, signer};
        int[][] names = {{1064, 3, 111}, {1067, 4, 23}, {1071, 3, 92}, {1074, 3, 11}, {1077, 3, 2}, {1080, 3, 30},
            {1086, 3, 47}, {1089, 8, 17}, {1097, 3, 23}};
        for (int i = 0; i < fields.length; i++)
            if (fields[i].length() > 0)
                addAttribute(lines, StringTable.joinInts5(names[i][0], names[i][1], names[i][2]), fields[i].contents(), 2);
    }
}
