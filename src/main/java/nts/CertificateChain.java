/*
 * Wraps one key or certificate entry from a key store and exposes its keys, names, attributes,
 * validity dates and issuer chain. Constructing with store data runs initialize, which picks a
 * KeyStoreBackend from the numeric type and unwraps a DigestCredentials entry from it. When verify
 * is set, initialize also loads the same data into a CertChain held in signedData. Getters read
 * either the entry's fields or the store, and return empty strings, empty arrays or null when the
 * one they need is missing. Attributes live in a Vector taken lazily from the entry, and only an
 * instance made by the no-argument constructor may change them.
 */
package nts;

import app.text.*;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CertificateChain extends BaseCipher {
    public static final String LEVEL_TOKEN_A;
    public static final String LEVEL_TOKEN_B;
    public static final String LEVEL_TOKEN_C;
    public static final String LEVEL_TOKEN_D;
    public byte[] keyData = Platform.EMPTY_BYTES;
    public byte[] storeType = "MY".getBytes();
    public String alias = "";
    public String password = "";
    public String keyAlias = "";
    /**
     * -1 marks the level as not yet computed. getLevel replaces it on first use, and nothing in
     * this class resets it afterwards.
     */
    public int cachedLevel = -1;
    public int type = 0;
    public DigestCredentials entry = null;
    public Vector attributes = null;
    public KeyStoreBackend store = null;
    public CertChain signedData = null;
    /**
     * True only for instances built by the no-argument constructor, since the other constructors
     * clear it. setAttribute and setRevision throw code 202 unless it is set.
     */
    public boolean fresh = false;
    /**
     * 1 makes getDisplayName and getPublicName read the entry's session fields; any other value
     * makes them read nonceCount and opaque.
     */
    public int nameMode = 0;
    public boolean verifyEnabled = !Flags.enabled;
    public boolean checkChain = false;
    /**
     * When non-empty, initialize looks the entry up by this name through
     * CertKeyStore.findCredentials instead of unwrapping it by key alias.
     */
    public String sealedName = "";
    /**
     * When false, initialize leaves signedData null, so loadChain falls back to getIssuers.
     */
    public boolean verify = true;

    static {
        // Return values are discarded; only the calls themselves are made here.
        StringTable2.formatRange(0, 18, 64);
        StringTable2.formatRange(18, 18, 32);
        StringTable2.formatRange(36, 14, 88);
        StringTable2.formatRange(50, 15, 83);
        StringTable2.formatRange(65, 13, 48);
        StringTable2.formatRange(78, 19, 48);
        StringTable2.formatRange(97, 11, 60);
        StringTable2.formatRange(108, 15, 48);
        // getLevel compares the entry alias against these four tokens, in order A to D, to derive
        // levels 1 to 4.
        LEVEL_TOKEN_A = StringTable2.formatRange(123, 3, 82);
        LEVEL_TOKEN_B = StringTable2.formatRange(126, 3, 122);
        LEVEL_TOKEN_C = StringTable2.formatRange(129, 3, 44);
        LEVEL_TOKEN_D = StringTable2.formatRange(132, 5, 100);
    }

    /**
     * Gives an editable instance with a blank entry and no store, so getters that need the store
     * return their empty defaults.
     */
    public CertificateChain() {
        fresh = true;
        entry = new DigestCredentials();
    }

    public CertificateChain(int type, String storeName, String password, String keyAlias) {
        this(type, Codec.encodeToBytes(storeName), password, keyAlias, Platform.EMPTY_BYTES);
    }

    /**
     * this() sets fresh and a blank entry, and fresh is cleared at once because this instance
     * wraps loaded data and must not be edited.
     */
    public CertificateChain(int type, byte[] storeName, String password, String keyAlias, byte[] keyData) {
        this();
        fresh = false;
        // Type 99 requests detection: the data is loaded as a CertChain and its lastIndex becomes
        // the type passed to initialize. A failure is swallowed and leaves 99, which initialize
        // maps to CertKeyStore (type 6 or more) unless the KeyStoreEntries test matches first.
        if (type == 99) {
            // Detect the store type from the data itself
            try {
                CertChain certChain = new CertChain();
                certChain.load(storeName, password);
                type = certChain.lastIndex;
                // An Ed or EC primary key turns verifyEnabled on, so the flag part of the
                // KeyStoreEntries test in initialize cannot match.
                if (certChain.hasPrimaryKey() && (certChain.currentName().isEdKey() || certChain.currentName().isEcKey())) {
                    verifyEnabled = true;
                }
            } catch (Exception ignored) {
            }
        }
        if (!Codec.isNullOrEmpty("")) {
            String[] lines = Codec.splitTokens("", "\n", true, false);
            for (int idx = 0; idx < lines.length; idx++) {
                String line = lines[idx];
                if (line.endsWith("\r")) {
                    line = line.substring(0, line.length() - 1);
                }
                ParamToken param = new ParamToken(line);
                if (param.matches(StringTable2.formatRange(137, 13, 69))) {
                    param.getBoolValue();
                } else if (param.matches(StringTable2.formatRange(150, 22, 14))) {
                    verifyEnabled = param.getBoolValue();
                } else if (param.matches(StringTable2.formatRange(172, 8, 13))) {
                    nameMode = param.parseIntValue();
                } else if (param.matches(StringTable2.formatRange(180, 15, 100))) {
                    verify = param.getBoolValue();
                } else if (param.matches(StringTable2.formatRange(195, 10, 49))) {
                    sealedName = param.value;
                } else if (param.matches(StringTable2.formatRange(205, 13, 59))) {
                    checkChain = param.getBoolValue();
                } else {
                    throw new CodedException(202, StringBuilderUtil.appendTwo(new StringBuilder().append(StringTable2.formatRange(218, 30, 21)), param.key, "\"."));
                }
            }
        }
        initialize(type, storeName, password, keyAlias, keyData);
    }

    /**
     * Loads from store bytes alone, using type 9, an empty password and the key alias "*".
     */
    public CertificateChain(byte[] storeName) {
        this(9, storeName, "", "*", Platform.EMPTY_BYTES);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getAlias() {
        if (entry == null) {
            return "";
        }
        return entry.uri;
    }

    /**
     * The store's size serves as the level. Only when it reports -1 is the level derived from the
     * alias: null or empty gives 0, the four level tokens give 1 to 4, and anything else gives
     * 255. For example, an alias equal to LEVEL_TOKEN_C yields 3. The result stays cached in
     * cachedLevel.
     */
    public int getLevel() {
        if (store == null) {
            return 0;
        }
        if (cachedLevel == -1 && (cachedLevel = store.size()) == -1) {
            String alias = getAlias();
            cachedLevel = alias == null || alias.length() == 0 ? 0 : (alias.equals(LEVEL_TOKEN_A) ? 1 : (alias.equals(LEVEL_TOKEN_B) ? 2 : (alias.equals(LEVEL_TOKEN_C) ? 3 : (alias.equals(LEVEL_TOKEN_D) ? 4 : 255))));
        }
        return cachedLevel;
    }

    public PublicKey getPublicKey() {
        if (store == null) {
            return null;
        }
        return store.recoverPublicKey(keyAlias, keyData);
    }

    public CertificateChain[] getIssuers() {
        if (store == null) {
            return null;
        }
        try {
            // entry.algorithm is used as the lookup key. Any failure is rethrown as code 274 with
            // the cause's message appended.
            return store.getEntries(entry.algorithm);
        } catch (Exception ioe) {
            throw new CodedException(274, StringTable2.formatRange(779, 38, 87) + CodedException.messageOf(ioe));
        }
    }

    /**
     * A missing signature attribute returns the empty array as is. A one-byte value cannot hold a
     * BER tag and length, so it is rejected. Longer values are BER-decoded and only their content
     * bytes are returned.
     */
    public byte[] getSignature() {
        byte[] raw = getAttributeValue(AttributeNames.SIGNATURE);
        if (raw != null && raw.length > 0) {
            if (raw.length <= 1) {
                throw new CodedException(StringTable2.formatRange(884, 35, 115));
            }
            BerReader parser = new PlainDataPacket();
            parser.decodeComplete(raw);
            return parser.content;
        }
        return raw;
    }

    public String getDisplayName() {
        if (entry == null) {
            return keyAlias;
        }
        return nameMode == 1 ? entry.sessionKey : entry.nonceCount;
    }

    public Vector getAttributes() {
        // Binds lazily to the entry's extraParams Vector, so setAttribute and setRevision change
        // that same Vector object. With no entry the field stays null and callers see no
        // attributes.
        if (attributes == null && entry != null) {
            attributes = entry.extraParams;
        }
        return attributes;
    }

    public int getRevision() {
        byte[] raw = getAttributeValue(AttributeNames.REVISION);
        if (raw != null && raw.length != 0) {
            BerReader wrapper = new EcKeyMarker();
            wrapper.decodeComplete(raw);
            byte[] data = wrapper.content;
            // Only the low 8 bits of the decoded number are returned; for example, content that
            // reads as 300 gives 300 & 0xFF = 44.
            return Codec.readUnsignedInt(data, 0, data.length) & 0xFF;
        }
        return 0;
    }

    /**
     * Reloads the store data as a new CertChain on every call. It returns the subject name of the
     * key selected by keyAlias, or an empty string when no key is selected.
     */
    public String getOwner() {
        CertChain certChain = new CertChain();
        certChain.load(storeType, password);
        certChain.select(keyAlias);
        if (certChain.currentKey() != null) {
            return CertKeyStore.subjectName(certChain.currentKey().value);
        }
        return "";
    }

    public void setEncodedName(String value) {
        // The text is parsed before setAttribute checks fresh, so a parse failure surfaces ahead
        // of the code 202 error.
        BerReader seq = CertUtil.parseEntries(value);
        setAttribute(AttributeNames.ENCODED_NAME, seq.encodeBytes());
    }

    public void setRevision(int value) {
        if (!fresh) {
            throw new CodedException(202, StringTable2.formatRange(1167, 58, 44));
        }
        // A positive value is stored as a two-byte integer wrapped by EcKeyMarker. Zero or a
        // negative value removes only the first REVISION attribute instead, and does nothing if
        // there is none.
        if (value > 0) {
            BerReader wrapper = new EcKeyMarker();
            wrapper.content = Codec.intToBytes(value, 2);
            setAttribute(AttributeNames.REVISION, wrapper.encodeBytes());
        } else {
            if (attributes == null) {
                getAttributes();
            }
            if (attributes != null) {
                for (int i = 0; i < attributes.size(); i++) {
                    Attribute2 attr = (Attribute2) attributes.elementAt(i);
                    if (AttributeNames.REVISION.equals(attr.name)) {
                        attributes.removeElementAt(i);
                        return;
                    }
                }
            }
        }
    }

    public final void initialize(int type, byte[] storeName, String password, String keyAlias, byte[] keyData) {
        this.type = type;
        this.storeType = Codec.copyBytes(storeName);
        this.password = password;
        this.keyAlias = keyAlias;
        this.keyData = Codec.copyBytes(keyData);
        // alias mirrors the password; getPrivateKey later hands it to a KeyStoreEntries backend as
        // password2.
        this.alias = password;
        // The tests run in order. Types 11 and 12 get PkcsStoreV2. Types 4 and 5 get
        // KeyStoreEntries, as does any type when verifyEnabled is false while Flags.enabled is
        // true, because && binds before ||. Any other type of 6 or more gets CertKeyStore, and
        // types 2 and 3 get Pkcs12KeyStore. Otherwise, types 0, 1 and negative types throw code
        // 271.
        if (type == 11 || type == 12) {
            store = new PkcsStoreV2();
        } else if (!verifyEnabled && Flags.enabled || type == 5 || type == 4) {
            store = new KeyStoreEntries();
        } else if (type >= 6) {
            store = new CertKeyStore();
        } else if (type == 3 || type == 2) {
            store = new Pkcs12KeyStore(checkChain);
        } else {
            throw new CodedException(271, StringTable2.formatRange(248, 25, 54));
        }
        store.setKeyEntry(this.type, this.storeType, this.password);
        if (sealedName == null || sealedName.length() <= 0) {
            entry = store.unwrapEntry(keyAlias, keyData);
        } else {
            // A sealed name requires the CertKeyStore backend; with any other backend this cast
            // throws.
            entry = ((CertKeyStore) store).findCredentials("", "", "", null, sealedName);
        }
        // Types 0, 1, 4 and 5 never get signedData, so for them loadChain always goes through
        // getIssuers.
        if (verify && type != 0 && type != 1 && type != 4 && type != 5) {
            signedData = new CertChain();
            signedData.load(storeName, password);
            signedData.select(keyAlias);
            if (checkChain && signedData.hasPrimaryKey()) {
                Pkcs12Loader primary = signedData.current().pkcs12;
                // The validation container is built only when none exists yet, and only from the
                // first text value.
                if (primary.validationError == null && primary.values.size() > 0) {
                    primary.validationError = new KeyContainer();
                    CertUtil.parseKeyText(primary.validationError, (String) primary.values.get(0));
                }
            }
        }
    }

    /**
     * Replaces the value of the first attribute with the same name, or appends a new one marked
     * false, storing Codec.copyBytes of the argument. With no entry there is no attribute Vector,
     * and the call does nothing.
     */
    public void setAttribute(String name, byte[] value) {
        if (!fresh) {
            throw new CodedException(202, StringTable2.formatRange(919, 58, 49));
        }
        if (attributes == null) {
            getAttributes();
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute2 attr = (Attribute2) attributes.elementAt(i);
                if (name.equals(attr.name)) {
                    attr.value = Codec.copyBytes(value);
                    return;
                }
            }
            attributes.add(new Attribute2(name, Codec.copyBytes(value), false));
        }
    }

    /**
     * Keeps an existing backend and creates a KeyStoreEntries only when there is none. The entry
     * is then looked up by the certificate's subject DN name, with empty key data.
     */
    public void setCertificate(X509Certificate cert) {
        if (store == null) {
            store = new KeyStoreEntries();
        }
        store.setCertificateEntry(cert);
        entry = store.unwrapEntry(cert.getSubjectDN().getName(), Platform.EMPTY_BYTES);
    }

    /**
     * Without signedData this returns the store's own issuers. Otherwise it takes each key of
     * signedData, then each key of the optional supplemental chain text, encodes it, wraps it as a
     * text block and appends it to one string. CertUtil.buildChain then fills issuers from that
     * string, and any failure is rethrown as code 274.
     */
    public CertificateChain[] loadChain(String supplementalChain) {
        if (signedData == null) {
            return getIssuers();
        }
        try {
            Vector issuers = new Vector();
            Vector certs = signedData.listKeys();
            String chain = "";
            for (int i = 0; i < certs.size(); i++) {
                byte[] inner = ((ByteValue) certs.elementAt(i)).value.encodeBytes();
                chain = chain + Codec.decodeText(Codec.buildSignedBlock(inner, StringTable2.formatRange(719, 11, 48)));
            }
            if (!Codec.isNullOrEmpty(supplementalChain)) {
                CertChain supplemental = new CertChain();
                // The supplemental chain is loaded with an empty password.
                supplemental.load(Codec.encodeToBytes(supplementalChain), "");
                Vector supplementalCerts = supplemental.listKeys();
                for (int i = 0; i < supplementalCerts.size(); i++) {
                    byte[] inner = ((ByteValue) supplementalCerts.elementAt(i)).value.encodeBytes();
                    chain = chain + Codec.decodeText(Codec.buildSignedBlock(inner, StringTable2.formatRange(730, 11, 100)));
                }
            }
            CertUtil.buildChain(this, chain, issuers);
            return (CertificateChain[]) issuers.toArray(new CertificateChain[0]);
        } catch (Exception ioe) {
            throw new CodedException(274, StringTable2.formatRange(741, 38, 84) + CodedException.messageOf(ioe));
        }
    }

    /**
     * Walks the DER tree: for each top element it checks every child and keeps only items tagged
     * 160 (context-specific constructed [0]) whose first child is also tagged 160. The first
     * content of every child of that inner node becomes one string. An absent attribute yields an
     * empty Vector.
     */
    public Vector getUsageStrings() {
        Vector values = new Vector();
        byte[] data = getAttributeValue(AttributeNames.USAGE);
        if (data.length == 0) {
            return values;
        }
        DerParser parser = new DerParser(data);
        parser.decodeRecursively();
        for (int i = 0; i < parser.childCount(); i++) {
            DerParser root = parser.getChild(i);
            for (int j = 0; j < root.childCount(); j++) {
                DerParser item = root.getChild(j);
                if (item.tag == 160) {
                    DerParser ext = item.getChild(0);
                    if (ext.tag == 160) {
                        for (int k = 0; k < ext.childCount(); k++) {
                            DerParser usage = ext.getChild(k);
                            values.add(Codec.bytesToString(usage.getContentAt(0)));
                        }
                    }
                }
            }
        }
        return values;
    }

    public String getSubjectAlias() {
        CertChain certChain = new CertChain();
        certChain.load(storeType, password);
        certChain.select(keyAlias);
        if (certChain.currentKey() != null) {
            return CertKeyStore.subjectName(certChain.currentKey().value);
        }
        return "";
    }

    public byte[] getEncodedBytes() {
        if (entry == null) {
            return Platform.EMPTY_BYTES;
        }
        return entry.payload;
    }

    public Hashtable getAttributeMap() {
        // Only CertKeyStore carries an attribute map. With no store, a new empty Hashtable is
        // returned on each call.
        return store == null ? new Hashtable() : ((CertKeyStore) store).attributes;
    }

    public Certificate[] getCertificateChain() {
        if (store == null) {
            return null;
        }
        return store.getCertificateChain(entry.algorithm);
    }

    public String getPublicName() {
        if (entry == null) {
            return "";
        }
        return nameMode == 1 ? entry.sessionSalt : entry.opaque;
    }

    public String getKeyName() {
        if (store == null) {
            return "";
        }
        return store.getEntryType(entry.algorithm);
    }

    public String getEncodedName() {
        byte[] raw = getAttributeValue(AttributeNames.ENCODED_NAME);
        if (raw != null && raw.length > 0) {
            return CertUtil.formatGeneralNames(raw);
        }
        return "";
    }

    public byte[] getEncodedData() {
        // Computes keyData lazily from the entry payload and caches it: types 13 and 10 keep the
        // raw bytes, while other types get them wrapped by buildSignedBlock. An empty payload
        // leaves keyData empty, so the work is repeated on the next call.
        if (keyData == null || keyData.length == 0) {
            byte[] data = getEncodedBytes();
            if (type == 13 || type == 10) {
                keyData = data;
            } else if (data.length > 0) {
                keyData = Codec.buildSignedBlock(data, StringTable2.formatRange(817, 11, 65));
            }
        }
        return keyData;
    }

    public boolean hasPrivateKey() {
        if (store == null) {
            return false;
        }
        return store.containsAlias(entry.algorithm);
    }

    /**
     * Returns -1 before the not-before date taken from entry.qop, 1 after the not-after date taken
     * from entry.cnonce, and 0 within the range, both bounds included. The current time is
     * formatted with FORMAT_SIXTH and parsed back through the same DateHelper.parse used for the
     * stored dates.
     */
    public int getValidityStatus() {
        String currentDate = DateHelper.FORMAT_SIXTH;
        Date now = DateHelper.parse(new DateHelper().formatWith(currentDate));
        Date notBefore = DateHelper.parse(entry == null ? "" : entry.qop);
        Date notAfter = DateHelper.parse(entry == null ? "" : entry.cnonce);
        if (now.compareTo(notBefore) < 0) {
            return -1;
        }
        if (now.compareTo(notAfter) > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the stored array itself, not a copy, so callers must not modify it. An absent name
     * gives Platform.EMPTY_BYTES.
     */
    public byte[] getAttributeValue(String name) {
        byte[] value = Platform.EMPTY_BYTES;
        if (attributes == null) {
            getAttributes();
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute2 attr = (Attribute2) attributes.elementAt(i);
                if (name.equals(attr.name)) {
                    return attr.value;
                }
            }
        }
        return value;
    }

    public PrivateKey getPrivateKey() {
        if (store == null) {
            return null;
        }
        // Before requesting the key, this passes alias, which initialize set to the password, into
        // the KeyStoreEntries backend.
        if (store instanceof KeyStoreEntries) {
            ((KeyStoreEntries) store).password2 = alias;
        }
        return store.getPrivateKey(entry.algorithm);
    }

    public String getIssuer() {
        if (entry == null) {
            return "";
        }
        return entry.realm;
    }

    public String getSealedKey() {
        if (store == null) {
            return "";
        }
        // Uses the keyAlias and keyData recorded by initialize, not values from the entry.
        return store.getKeyDigest(keyAlias, keyData);
    }
}
