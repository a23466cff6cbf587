/*
 * Parses a password-protected DER key container, checks its MAC, decrypts its contents and
 * collects certificates and key text. load drives the whole path. It stores the password and walks
 * the outer structure. It then derives a MAC key through decryptPbe and compares MACs. Finally it
 * calls decryptBag on the main content and on each key or secret entry inside it. decryptBag and
 * decryptPbe both read the password field, so load must set it before either helper runs. Results
 * go into the public fields bags, aliases, certificate and keyStore; bags and aliases are never
 * cleared, so repeated loads keep appending to them.
 */
package app.text;

import nts.*;

import java.util.Vector;

public class Pkcs12Reader {
    /**
     * Certificates decoded from the chains of key entries, in the order they appear; the first one
     * becomes certificate.
     */
    public Vector bags;
    /**
     * Text built from each decrypted key, one per key entry. Each is added before that entry's
     * certificates, so whenever bags is non-empty this list is too.
     */
    public Vector aliases;
    /**
     * Wraps the first element of bags; stays null until load finds a certificate.
     */
    public ByteValue certificate;
    /**
     * Filled by load from the first alias text, only when a certificate was found.
     */
    public KeyContainer keyStore;
    /**
     * Starts empty and is replaced by load; decryptPbe turns it into the leading part of the
     * key-derivation secret.
     */
    public String password;

    public Pkcs12Reader() {
        boolean strict = Flags.strictMode;
        this.bags = new Vector();
        this.aliases = new Vector();
        this.certificate = null;
        this.keyStore = null;
        this.password = "";
    }

    /**
     * Encodes each char as two big-endian bytes and leaves a final pair of zero bytes as a
     * terminator, so "ab" gives 6 bytes: 0,'a',0,'b',0,0. An empty string gives an empty array
     * with no terminator.
     */
    public static byte[] toBmpBytes(String text) {
        int length = text.length();
        int index = 0;
        if (length > 0) {
            byte[] bytes = new byte[(text.length() + 1) * 2];
            for(; index != text.length(); ++index) {
                int position = index * 2;
                bytes[position] = (byte)(text.charAt(index) >>> 8);
                bytes[position + 1] = (byte)text.charAt(index);
            }

            return bytes;
        } else {
            return new byte[0];
        }
    }

    /**
     * Derives key bytes rather than decrypting anything. The password bytes followed by the suffix
     * bytes form the secret, which is passed with the salt, iteration count and key length to
     * Bytes.pbkdf2Checked. The PRF name selects one of two hash names. Any other name, or an
     * exception in either branch, yields null, so callers receive a null key in those cases.
     */
    public final byte[] decryptPbe(String suffix, byte[] salt, int iterations, int keyLength, String prfAlgorithm) {
        byte[] passwordBytes = toBmpBytes(this.password);
        byte[] suffixBytes = toBmpBytes(suffix);
        // Each part keeps its own zero terminator, so a non-empty password leaves two zero bytes
        // between it and the suffix.
        byte[] combined = new byte[passwordBytes.length + suffixBytes.length];
        System.arraycopy(passwordBytes, 0, combined, 0, passwordBytes.length);
        System.arraycopy(suffixBytes, 0, combined, passwordBytes.length, suffixBytes.length);
        if (prfAlgorithm.equals(StringTable2.combineInts(18857, 19, 59))) {
            try {
                return Bytes.pbkdf2Checked(iterations, StringTable2.combineInts(18876, 10, 117), combined, salt, keyLength);
            } catch (Exception e) {
                return null;
            }
        } else {
            if (prfAlgorithm.equals(StringTable2.combineInts(18886, 23, 81))) {
                try {
                    return Bytes.pbkdf2Checked(iterations, StringTable2.combineInts(18909, 12, 116), combined, salt, keyLength);
                } catch (Exception e) {
                }
            }

            return null;
        }
    }

    /**
     * Decrypts one blob. params must encode two children: the first names the key derivation and
     * its parameters, the second names the cipher with its nonce and tag length. The key comes
     * from decryptPbe with the given suffix, and any exception while building or running the
     * cipher returns null.
     */
    public final byte[] decryptBag(byte[] data, String suffix, BerReader params) {
        ValueNode prf = new ValueNode();
        DerParser parser = new DerParser(params.encodeBytes());
        parser.decodeRecursively();
        // Only this KDF identifier is understood. For any other, salt stays null and iterations
        // stays zero, and both are still passed to decryptPbe.
        boolean knownKdf = parser.getChild(0).getChild(0).readOid().equals(StringTable2.combineInts(18806, 21, 111));
        int keyLength = 32;
        byte[] salt;
        int iterations;
        if (knownKdf) {
            salt = parser.getChild(0).getChild(1).getChild(0).readContent();
            iterations = parser.getChild(0).getChild(1).getChild(1).readInt();
            // Three parameters mean salt, iterations and PRF; four insert an explicit key length
            // before the PRF. With any other count the key length stays 32 and prf is left
            // undecoded.
            if (parser.getChild(0).getChild(1).childCount() == 3) {
                prf.decodeComplete(parser.getChild(0).getChild(1).getChild(2).data);
            } else if (parser.getChild(0).getChild(1).childCount() == 4) {
                keyLength = parser.getChild(0).getChild(1).getChild(2).readInt();
                prf.decodeComplete(parser.getChild(0).getChild(1).getChild(3).data);
            }
        } else {
            iterations = 0;
            salt = null;
            keyLength = 32;
        }

        byte[] nonce;
        int tagLength;
        // Without the expected cipher identifier, the nonce is null and the tag length defaults to
        // 12 bytes.
        if (parser.getChild(1).getChild(0).readOid().equals(StringTable2.combineInts(18827, 23, 82))) {
            nonce = parser.getChild(1).getChild(1).getChild(0).readContent();
            tagLength = parser.getChild(1).getChild(1).getChild(1).readInt();
        } else {
            tagLength = 12;
            nonce = null;
        }

        byte[] key = this.decryptPbe(suffix, salt, iterations, keyLength, prf.header.value);

        try {
            CipherSpecBase cipher = (CipherSpecBase)Bytes.parseKey(StringTable2.combineInts(18850, 7, 59));
            // The parameters give the tag length in bytes, so a value of 16 sets a 128-bit tag.
            cipher.setTagBits(tagLength * 8);
            byte[] tag = new byte[tagLength];
            // The tag is the trailing tagLength bytes of data, and only the bytes before it are
            // decrypted. With 100 bytes and a 16-byte tag, bytes 84..99 are the tag and 0..83 the
            // ciphertext. Data shorter than the tag makes arraycopy throw, which the catch turns
            // into null.
            System.arraycopy(data, data.length - tagLength, tag, 0, tagLength);
            return cipher.newEngineWithAad(key, nonce, null, tag).doFinal(data, 0, data.length - tagLength);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null or empty data returns at once and leaves every field unchanged, including the password.
     * Otherwise the checks below throw CodedException, possibly after some entries were already
     * appended to bags and aliases.
     */
    public void load(byte[] data, String password) {
        if (data != null && data.length != 0) {
            this.password = password;
            DerParser root = new DerParser(data);
            root.decodeChildren();
            // The root must have at least two children: the encrypted content part and the MAC
            // part.
            if (root.childCount() < 2) {
                throw new CodedException(447, StringTable2.combineInts(18202, 13, 1));
            }

            root.getChild(0).decodeChildren();
            // The first child must hold exactly an algorithm identifier and the encrypted content.
            if (root.getChild(0).childCount() != 2) {
                throw new CodedException(447, StringTable2.combineInts(18215, 13, 32));
            }

            ValueNode contentInfo = new ValueNode();
            contentInfo.decodeComplete(root.getChild(0).getChild(0).data);
            if (!contentInfo.header.value.equals(StringTable2.combineInts(18228, 21, 51))) {
                throw new CodedException(StringTable2.combineInts(18249, 53, 69));
            }

            root.getChild(0).getChild(1).decodeChildren();
            byte[] encryptedContent = root.getChild(0).getChild(1).readContent();
            root.getChild(1).decodeChildren();
            // The MAC part must have exactly three children: digest identifier, key-derivation
            // parameters and expected MAC value.
            if (root.getChild(1).childCount() != 3) {
                throw new CodedException(447, StringTable2.combineInts(18302, 13, 116));
            }

            ValueNode digestInfo = new ValueNode();
            digestInfo.decodeComplete(root.getChild(1).getChild(0).data);
            String digestAlgorithm = digestInfo.header.value;
            ValueNode macParams = new ValueNode();
            macParams.decodeComplete(root.getChild(1).getChild(1).data);
            root.getChild(1).getChild(2).decodeChildren();
            byte[] expectedMac = root.getChild(1).getChild(2).readContent();
            // The MAC covers the full encoding of the first root child, algorithm identifier
            // included, and it is checked before anything is decrypted.
            byte[] macInput = root.getChild(0).data;
            ValueNode prf = new ValueNode();
            if (!macParams.header.value.equals(StringTable2.combineInts(18668, 21, 75))) {
                throw new CodedException(StringTable2.combineInts(18689, 38, 93));
            }

            // Same parameter layout as in decryptBag, except that with three children the key
            // length passed on is 0 rather than 32.
            DerParser kdfParams = new DerParser(macParams.body.encodeBytes());
            kdfParams.decodeRecursively();
            byte[] salt = kdfParams.getChild(0).readContent();
            int iterations = kdfParams.getChild(1).readInt();
            int keyLength;
            if (kdfParams.childCount() == 3) {
                prf.decodeComplete(kdfParams.getChild(2).data);
                keyLength = 0;
            } else if (kdfParams.childCount() == 4) {
                keyLength = kdfParams.getChild(2).readInt();
                prf.decodeComplete(kdfParams.getChild(3).data);
            } else {
                keyLength = 0;
            }

            byte[] computedMac;
            // Exceptions raised inside this block, including the digest check, set computedMac to
            // null, and the comparison below then decides the outcome.
            try {
                if (!digestAlgorithm.equals(StringTable2.combineInts(18727, 19, 123))) {
                    throw new CodedException(StringTable2.combineInts(18746, 16, 112) + digestAlgorithm + StringTable2.combineInts(18762, 19, 113));
                }

                BlockCipher mac = Bytes.getBlockCipher(StringTable2.combineInts(18781, 10, 35));
                // The MAC key comes from decryptPbe with its own suffix and the parsed salt,
                // iterations, key length and PRF.
                mac.init(this.decryptPbe(StringTable2.combineInts(18791, 15, 64), salt, iterations, keyLength, prf.header.value));
                computedMac = mac.doFinal(macInput);
            } catch (Exception e) {
                computedMac = null;
            }

            if (!Codec.bytesEqual(expectedMac, computedMac)) {
                throw new CodedException(StringTable2.combineInts(18315, 49, 98));
            }

            // The content is decrypted with the parameters carried in the body of the first root
            // child's algorithm identifier.
            byte[] content = this.decryptBag(encryptedContent, StringTable2.combineInts(18364, 16, 109), contentInfo.body);
            if (content == null) {
                throw new CodedException(StringTable2.combineInts(18380, 17, 39));
            }

            // The decrypted content is a sequence whose children 0, 2 and 3 are read but their
            // values dropped; child 4 holds the entries.
            DerParser safe = new DerParser(content);
            safe.decodeChildren();
            safe.getChild(0).readInt();
            Codec.bytesToString(safe.getChild(2).readContent());
            Codec.bytesToString(safe.getChild(3).readContent());
            safe.getChild(4).decodeChildren();

            // Each entry has its type at child 0 and its payload at child 4. Children 1 to 3, and
            // an optional child 5, are decoded and discarded.
            for(int entryIndex = 0; entryIndex < safe.getChild(4).childCount(); ++entryIndex) {
                safe.getChild(4).getChild(entryIndex).decodeChildren();
                DerParser entry = safe.getChild(4).getChild(entryIndex);
                int entryType = entry.getChild(0).readInt();
                Codec.toStringTrimNull(entry.getChild(1).readContent());
                Codec.bytesToString(entry.getChild(2).readContent());
                Codec.bytesToString(entry.getChild(3).readContent());
                byte[] entryData = entry.getChild(4).readContent();
                if (entry.childCount() == 6) {
                    Codec.toStringTrimNull(entry.getChild(5).readContent());
                }

                // Types 1 and 3 are key entries with certificate chains, and 2 and 4 are secret
                // entries; any other type aborts loading.
                if (entryType != 1 && entryType != 3) {
                    if (entryType != 2 && entryType != 4) {
                        throw new CodedException(StringTable2.combineInts(18402, 64, 49));
                    }

                    DerParser secret = new DerParser(entryData);
                    secret.decodeChildren();
                    ValueNode secretInfo = new ValueNode();
                    secretInfo.decodeComplete(secret.getChild(0).data);
                    if (!secretInfo.header.value.equals(StringTable2.combineInts(18466, 21, 100))) {
                        throw new CodedException(StringTable2.combineInts(18487, 53, 124));
                    }

                    // Secret entries are decrypted and parsed only as far as an identifier and a
                    // value, both discarded, so they add nothing to the fields.
                    byte[] plain = this.decryptBag(secret.getChild(1).readContent(), StringTable2.combineInts(18540, 21, 1), secretInfo.body);
                    DerParser plainParser = new DerParser(plain);
                    plainParser.decodeRecursively();
                    plainParser.getChild(0).readOid();
                    plainParser.getChild(1).readContent();
                } else {
                    // A key entry holds its encrypted key at child 0 and its certificate chain at
                    // child 1.
                    DerParser keyEntry = new DerParser(entryData);
                    keyEntry.decodeChildren();
                    keyEntry.getChild(0).decodeChildren();
                    DerParser encryptedKey = keyEntry.getChild(0);
                    ValueNode keyInfo = new ValueNode();
                    keyInfo.decodeComplete(encryptedKey.getChild(0).data);
                    if (!keyInfo.header.value.equals(StringTable2.combineInts(18561, 21, 51))) {
                        throw new CodedException(StringTable2.combineInts(18582, 53, 28));
                    }

                    byte[] keyBytes = this.decryptBag(encryptedKey.getChild(1).readContent(), StringTable2.combineInts(18635, 22, 27), keyInfo.body);
                    EncryptedContentInfo keyContent = new EncryptedContentInfo();
                    keyContent.decodeComplete(keyBytes);
                    String keyAlgorithm = keyContent.algorithm.header.value;
                    // The decrypted key is re-encoded, wrapped by Codec.buildSignedBlock with a
                    // label, and turned into text; keyStore is later parsed from this text.
                    this.aliases.add(Codec.decodeText(Codec.buildSignedBlock(keyContent.encodeBytes(), StringTable2.combineInts(18657, 11, 101))));
                    keyEntry.getChild(1).decodeChildren();

                    // Every certificate of the chain is appended to bags, so several key entries
                    // mix their chains into one list.
                    for(int certIndex = 0; certIndex < keyEntry.getChild(1).childCount(); ++certIndex) {
                        BerReader cert = new CertificateEntry();
                        cert.decodeComplete(keyEntry.getChild(1).getChild(certIndex).data);
                        this.bags.add(cert);
                    }
                }
            }

            ByteValue first;
            // Only the first certificate and first alias are used. Loading with no certificate at
            // all fails here even when key entries were read.
            if (this.bags.size() == 0) {
                first = null;
            } else {
                first = new ByteValue((CertificateEntry)this.bags.get(0));
            }

            this.certificate = first;
            if (this.certificate != null) {
                this.keyStore = new KeyContainer();
                // aliases is never empty here, because each entry's alias is added before any of
                // its certificates.
                CertUtil.parseKeyText(this.keyStore, (String)this.aliases.get(0));
            } else {
                throw new CodedException(StringTable2.combineInts(18397, 5, 18));
            }
        }
    }
}
