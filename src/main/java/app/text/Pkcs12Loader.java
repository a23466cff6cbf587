package app.text;

import nts.*;

import java.util.Vector;

public class Pkcs12Loader {

    public Vector certificates = new Vector();

    public Vector aliases = new Vector();

    public Vector friendlyNames = new Vector();

    public Vector values = new Vector();

    public Vector attributeTypes = new Vector();

    public Vector attributeValues = new Vector();

    public ByteValue keyEntry = null;

    public KeyContainer validationError = null;

    public String password = "";

    public String contentType = "";

    public String getAttribute(String name) {
        for (int i = 0; i < this.attributeTypes.size(); i++) {
            if (((String) this.attributeTypes.get(i)).equals(name)) {
                return (String) this.values.get(i);
            }
        }
        return "";
    }

    public final String findAttributeValue(Vector attributes, String targetOid) {
        for (int j = 0; j < attributes.size(); j++) {
            Attribute curAttr = (Attribute) attributes.get(j);
            if (curAttr.type.oid.equals(targetOid)) {
                BerReader attrValRdr = curAttr.valueSet.get(0);
                byte[] value = attrValRdr.content;
                if (targetOid.equals(KeyAlgorithmNames.LOCAL_KEY_ID) && attrValRdr.expectedTag == 4) {
                    return StringBuilderUtil.newBuilder("").append(Codec.readUnsignedInt(value, 0, value.length)).toString();
                }
                if (targetOid.equals(KeyAlgorithmNames.FRIENDLY_NAME) && attrValRdr.expectedTag == 30) {
                    String rs2 = Codec.decodeWithCharset(value, StringTable2.combineInts(17746, 8, 64));
                    // strip trailing NUL characters
                    while (rs2.length() > 0) {
                        if (rs2.charAt(rs2.length() - 1) != 0) {
                            break;
                        }
                        rs2 = rs2.substring(0, rs2.length() - 1);
                    }
                    return rs2;
                }
            }
        }
        return "";
    }

    public final void loadBags(byte[] safeBags) {
        SequenceEncoder2 bags = new SequenceEncoder2();
        bags.decode(safeBags);
        for (int i = 0; i < bags.size(); i++) {
            Bag curBag = (Bag) bags.get(i);
            BerReader bagValue = curBag.pair.firstElement;
            if (bagValue instanceof PkcsEncryptedData) {
                PkcsEncryptedData bagCertificate = (PkcsEncryptedData) bagValue;
                if (bagCertificate.encryption.oid.equals(KeyAlgorithmNames.X509_CERTIFICATE)) {
                    CertificateEntry certBag = new CertificateEntry();
                    certBag.decodeComplete(((OctetValue) bagCertificate.mac.value).content);
                    String alias = findAttributeValue(curBag.attributeHolder.attributes, KeyAlgorithmNames.LOCAL_KEY_ID);
                    String friendlyName = findAttributeValue(curBag.attributeHolder.attributes, KeyAlgorithmNames.FRIENDLY_NAME);
                    this.aliases.add(alias);
                    this.friendlyNames.add(friendlyName);
                    this.certificates.add(certBag);
                }
            } else if (bagValue instanceof TwoFieldSequence) {
                this.attributeTypes.add(findAttributeValue(curBag.attributeHolder.attributes, KeyAlgorithmNames.LOCAL_KEY_ID));
                this.attributeValues.add(findAttributeValue(curBag.attributeHolder.attributes, KeyAlgorithmNames.FRIENDLY_NAME));
                Vector vector = this.values;
                TwoFieldSequence bagValue2 = (TwoFieldSequence) curBag.pair.firstElement;
                byte[] encodedKey = null;
                byte[] decryptedContent;
                if (bagValue2 != null) {
                    String encryptionType = bagValue2.first.header.oid;
                    BerReader encryptionRdr = bagValue2.first.body;
                    byte[] encryptedContent = bagValue2.second.data;
                    decryptedContent = decryptWithFallback(encryptedContent, encryptionType, encryptionRdr);
                } else {
                    decryptedContent = null;
                }
                EncryptedContentInfo contentInfo = new EncryptedContentInfo();
                try {
                    contentInfo.decode(decryptedContent);
                } catch (Exception e) {
                    throw new ErrorCodeException(500, StringTable2.combineInts(18170, 32, 16));
                }
                this.contentType = contentInfo.algorithm.identifier.oid;
                if (this.contentType.equals(KeyAlgorithmNames.RSA_ENCRYPTION)) {
                    byte[] data = Codec.copyBytes(contentInfo.content.data);
                    EncryptedContentInfo seriesElement = new EncryptedContentInfo();
                    seriesElement.version.number = 0;
                    seriesElement.algorithm.identifier.oid = this.contentType;
                    seriesElement.content.data = data;
                    encodedKey = Codec.copyBytes(seriesElement.encode());
                } else if (this.contentType.equals(KeyAlgorithmNames.EC_PUBLIC_KEY)) {
                    byte[] data2 = Codec.copyBytes(contentInfo.content.data);
                    EncryptedContentInfo seriesElement2 = new EncryptedContentInfo();
                    seriesElement2.version.number = 0;
                    seriesElement2.algorithm = contentInfo.algorithm;
                    seriesElement2.content.data = data2;
                    encodedKey = Codec.copyBytes(seriesElement2.encode());
                } else if (this.contentType.equals(KeyAlgorithmNames.DSA)) {
                    byte[] data3 = Codec.copyBytes(contentInfo.content.data);
                    EncryptedContentInfo seriesElement3 = new EncryptedContentInfo();
                    seriesElement3.version.number = 0;
                    seriesElement3.algorithm = contentInfo.algorithm;
                    seriesElement3.content.data = data3;
                    encodedKey = Codec.copyBytes(seriesElement3.encode());
                } else if (this.contentType.equals(KeyAlgorithmNames.ED25519) || this.contentType.equals(KeyAlgorithmNames.X25519)) {
                    byte[] data4 = Codec.copyBytes(contentInfo.content.data);
                    EncryptedContentInfo seriesElement4 = new EncryptedContentInfo();
                    seriesElement4.version.number = 1;
                    seriesElement4.algorithm = contentInfo.algorithm;
                    seriesElement4.content.data = data4;
                    // derive the public key when the bag does not carry one
                    if (contentInfo.parameters == null || contentInfo.parameters.length == 0) {
                        KeyPayload publicKey = new KeyPayload();
                        publicKey.setTypeByName(contentInfo.algorithm.identifier.oid);
                        publicKey.rawPublic = new DerParser(data4).readContent();
                        publicKey.decodeIfNeeded();
                        DerParser parser = new DerParser();
                        parser.writeTagBytes(publicKey.rawPrivate, 129);
                        contentInfo.parameters = parser.getEncodedBytes();
                    }
                    seriesElement4.parameters = contentInfo.parameters;
                    encodedKey = Codec.copyBytes(seriesElement4.encode());
                }
                byte[] keyBytes = Codec.buildSignedBlock(encodedKey, StringTable2.combineInts(17735, 11, 12));
                vector.add(Codec.decodeText(keyBytes));
            }
        }
    }

    public void load(byte[] rawData, String newPassword) {
        if (rawData == null || rawData.length == 0) {
            return;
        }
        if (!Codec.hasHighBitBytes(rawData)) {
            rawData = Codec.transformBytes(1, rawData, 0, rawData.length);
        }
        this.password = newPassword;
        Pfx pfxFile = new Pfx();
        pfxFile.decode(rawData);
        AuthenticatedSafe authSafes = new AuthenticatedSafe();
        BerReader rdr = pfxFile.authSafe.content.value;
        if (rdr instanceof BagBytes) {
            BagBytes bs = (BagBytes) rdr;
            authSafes.decode(bs.bytes);
        }
        for (int i = 0; i < authSafes.size(); i++) {
            BagEntry curChunk = (BagEntry) authSafes.get(i);
            BerReader safeBag = curChunk.pair.firstElement;
            if (safeBag instanceof BagBytes) {
                BagBytes safeBags = (BagBytes) safeBag;
                loadBags(safeBags.bytes);
            } else if (safeBag instanceof PairFieldEncoder) {
                EncryptedContent encryptedData = ((PairFieldEncoder) safeBag).secondElement;
                ValueNode pbeAlgoNode = encryptedData.algorithmNode;
                String pbeAlgo = pbeAlgoNode.header.oid;
                BerReader pbeParamsRdr = pbeAlgoNode.body;
                loadBags(decryptWithFallback(encryptedData.encrypted.data, pbeAlgo, pbeParamsRdr));
            }
        }
        this.keyEntry = this.certificates.size() == 0 ? null : new ByteValue((CertificateEntry) this.certificates.get(0));
        if (this.keyEntry == null) {
            throw new ErrorCodeException(StringTable2.combineInts(17730, 5, 56));
        }
        for (int j = 0; j < this.aliases.size(); j++) {
            if (!Codec.isNullOrEmpty(getAttribute((String) this.aliases.get(j)))) {
                this.validationError = new KeyContainer();
                CertUtil.parseKeyText(this.validationError, getAttribute((String) this.aliases.get(j)));
                return;
            }
        }
    }

    public final byte[] decryptContent(byte[] key, String type, BerReader source) {
        int keySize;
        byte[] rs = Flags.EMPTY_BYTES;
        if (type.equals(StringTable2.combineInts(17754, 21, 56))) {
            DerParser asn1 = new DerParser(source.content);
            DerParser asn1_kDaE = asn1.getSubElement(0).getSubElement(1);
            byte[] iv = asn1_kDaE.readContent();
            int iter = asn1_kDaE.readInt();
            String digestAlgo = asn1_kDaE.readNested().readOid();
            DerParser asn1_eCoE = asn1.getSubElement(1);
            String encryptionAlgo = asn1_eCoE.readOid();
            byte[] algParams = asn1_eCoE.readContent();
            if (!digestAlgo.equals(StringTable2.combineInts(17775, 18, 66))) {
                throw new ErrorCodeException(271, StringTable2.combineInts(17803, 92, 117) + digestAlgo);
            }
            String hnah = StringTable2.combineInts(17793, 10, 113);
            String keyEncryption;
            if (encryptionAlgo.equals(StringTable2.combineInts(17895, 23, 6))) {
                keyEncryption = StringTable2.combineInts(17918, 11, 9);
            } else if (encryptionAlgo.equals(StringTable2.combineInts(17929, 22, 39))) {
                keyEncryption = StringTable2.combineInts(17951, 11, 63);
            } else if (encryptionAlgo.equals(StringTable2.combineInts(17962, 18, 65))) {
                keyEncryption = StringTable2.combineInts(17980, 12, 30);
            } else {
                throw new ErrorCodeException(271, StringTable2.combineInts(17992, 98, 110) + encryptionAlgo);
            }
            rs = CertUtil.crypt(key, this.password, keyEncryption, iv, false, hnah, iter, algParams);
        } else {
            if (type.equals(KeyAlgorithmNames.PBE_SHA1_RC4_128)) {
                keySize = 128;
            } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_RC4_40)) {
                keySize = 40;
            } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_3DES_3KEY)) {
                keySize = 192;
            } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_3DES_2KEY) || type.equals(KeyAlgorithmNames.PBE_SHA1_RC2_128)) {
                keySize = 128;
            } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_RC2_40)) {
                keySize = 40;
            } else {
                keySize = 0;
            }
            byte[] outerParamsDer = source.encodeBytes();
            PbeParams outerParams = new PbeParams();
            outerParams.decode(outerParamsDer);
            KeyDeriver pbe = new KeyDeriver();
            pbe.passwordBytes = outerParams.keyInfo.bytes;
            pbe.salt = StringTable2.combineInts(18090, 4, 49);
            pbe.password = this.password;
            try {
                byte[] keyTarget = pbe.derive(outerParams.saltInfo.value, keySize / 8);
                byte[] sandiToPass = pbe.deriveIv(outerParams.saltInfo.value, 8);
                if (type.equals(KeyAlgorithmNames.PBE_SHA1_RC4_128) || type.equals(KeyAlgorithmNames.PBE_SHA1_RC4_40)) {
                    rs = ChallengeHelper.decrypt(key, keyTarget);
                } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_3DES_3KEY) || type.equals(KeyAlgorithmNames.PBE_SHA1_3DES_2KEY)) {
                    CipherEngine2 triplicate = Bytes.parseKey(StringTable2.combineInts(18094, 4, 124));
                    triplicate.mode = 2;
                    triplicate.padding = 1;
                    rs = triplicate.init(keyTarget, sandiToPass).doFinal(key, 0, key.length);
                } else if (type.equals(KeyAlgorithmNames.PBE_SHA1_RC2_128) || type.equals(KeyAlgorithmNames.PBE_SHA1_RC2_40)) {
                    CipherEngine2 triplicate2 = Bytes.parseKey(StringTable2.combineInts(18098, 3, 111));
                    triplicate2.mode = 2;
                    triplicate2.padding = 1;
                    triplicate2.setKeyLength(keySize);
                    rs = triplicate2.init(keyTarget, sandiToPass).doFinal(key, 0, key.length);
                }
            } catch (Exception ec) {
                throw new ErrorCodeException(ec, 271, StringTable2.combineInts(18101, 69, 118));
            }
        }
        return rs;
    }

    public final byte[] decryptWithFallback(byte[] encrypted, String oid, BerReader params) {
        byte[] rs = decryptContent(encrypted, oid, params);
        String backup2 = this.password;
        // an empty password may have been encoded either as "" or as "\0"; retry with the other form
        if ((backup2.equals("") || this.password.equals("\u0000")) && !DerParser.isWellFormed(rs)) {
            String backup3 = this.password;
            try {
                this.password = backup3.equals("") ? "\u0000" : "";
                byte[] temp = decryptContent(encrypted, oid, params);
                if (DerParser.isWellFormed(temp)) {
                    rs = temp;
                }
            } catch (Exception e) {
            } finally {
                this.password = backup3;
            }
        }
        return rs;
    }
}
