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
            if (curAttr.type.value.equals(targetOid)) {
                BerReader attrValRdr = curAttr.values.getChunk(0);
                byte[] value = attrValRdr.content;
                if (targetOid.equals(KeyAlgorithmNames.stringConstant32) && attrValRdr.expectedTag == 4) {
                    return StringBuilderUtil.newBuilder("").append(Codec.readUnsignedInt(value, 0, value.length)).toString();
                }
                if (targetOid.equals(KeyAlgorithmNames.stringConstant31) && attrValRdr.expectedTag == 30) {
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
        bags.decodeComplete(safeBags);
        for (int i = 0; i < bags.chunkCount(); i++) {
            Bag curBag = (Bag) bags.getChunk(i);
            BerReader bagValue = curBag.bagValue.next;
            if (bagValue instanceof PkcsEncryptedData) {
                PkcsEncryptedData bagCertificate = (PkcsEncryptedData) bagValue;
                if (bagCertificate.encryption.value.equals(KeyAlgorithmNames.stringConstant33)) {
                    CertificateEntry certBag = new CertificateEntry();
                    certBag.decodeComplete(((DefaultLongStateHash) bagCertificate.mac.next).content);
                    String alias = findAttributeValue(curBag.attributes.chunks, KeyAlgorithmNames.stringConstant32);
                    String friendlyName = findAttributeValue(curBag.attributes.chunks, KeyAlgorithmNames.stringConstant31);
                    this.aliases.add(alias);
                    this.friendlyNames.add(friendlyName);
                    this.certificates.add(certBag);
                }
            } else if (bagValue instanceof TwoFieldSequence) {
                this.attributeTypes.add(findAttributeValue(curBag.attributes.chunks, KeyAlgorithmNames.stringConstant32));
                this.attributeValues.add(findAttributeValue(curBag.attributes.chunks, KeyAlgorithmNames.stringConstant31));
                Vector vector = this.values;
                TwoFieldSequence bagValue2 = (TwoFieldSequence) curBag.bagValue.next;
                byte[] encodedKey = null;
                byte[] decryptedContent;
                if (bagValue2 != null) {
                    String encryptionType = bagValue2.encoderNode0.header.value;
                    BerReader encryptionRdr = bagValue2.encoderNode0.body;
                    byte[] encryptedContent = bagValue2.decoderNode1.content;
                    decryptedContent = decryptWithFallback(encryptedContent, encryptionType, encryptionRdr);
                } else {
                    decryptedContent = null;
                }
                EncryptedContentInfo contentInfo = new EncryptedContentInfo();
                try {
                    contentInfo.decodeComplete(decryptedContent);
                } catch (Exception e) {
                    throw new ErrorCodeException(500, StringTable2.combineInts(18170, 32, 16));
                }
                this.contentType = contentInfo.algorithm.header.value;
                if (this.contentType.equals(KeyAlgorithmNames.stringConstant03)) {
                    byte[] data = Codec.copyBytes(contentInfo.content.content);
                    EncryptedContentInfo seriesElement = new EncryptedContentInfo();
                    seriesElement.version.value = 0;
                    seriesElement.algorithm.header.value = this.contentType;
                    seriesElement.content.content = data;
                    encodedKey = Codec.copyBytes(seriesElement.encodeBytes());
                } else if (this.contentType.equals(KeyAlgorithmNames.stringConstant15)) {
                    byte[] data2 = Codec.copyBytes(contentInfo.content.content);
                    EncryptedContentInfo seriesElement2 = new EncryptedContentInfo();
                    seriesElement2.version.value = 0;
                    seriesElement2.algorithm = contentInfo.algorithm;
                    seriesElement2.content.content = data2;
                    encodedKey = Codec.copyBytes(seriesElement2.encodeBytes());
                } else if (this.contentType.equals(KeyAlgorithmNames.stringConstant01)) {
                    byte[] data3 = Codec.copyBytes(contentInfo.content.content);
                    EncryptedContentInfo seriesElement3 = new EncryptedContentInfo();
                    seriesElement3.version.value = 0;
                    seriesElement3.algorithm = contentInfo.algorithm;
                    seriesElement3.content.content = data3;
                    encodedKey = Codec.copyBytes(seriesElement3.encodeBytes());
                } else if (this.contentType.equals(KeyAlgorithmNames.stringConstant23) || this.contentType.equals(KeyAlgorithmNames.stringConstant24)) {
                    byte[] data4 = Codec.copyBytes(contentInfo.content.content);
                    EncryptedContentInfo seriesElement4 = new EncryptedContentInfo();
                    seriesElement4.version.value = 1;
                    seriesElement4.algorithm = contentInfo.algorithm;
                    seriesElement4.content.content = data4;
                    // derive the public key when the bag does not carry one
                    if (contentInfo.parameters == null || contentInfo.parameters.length == 0) {
                        KeyPayload publicKey = new KeyPayload();
                        publicKey.setTypeByName(contentInfo.algorithm.header.value);
                        publicKey.rawPrivate = new DerParser(data4).readContent();
                        publicKey.decodeIfNeeded();
                        DerParser parser = new DerParser();
                        parser.writeTagBytes(publicKey.rawPublic, 129);
                        contentInfo.parameters = parser.getEncodedBytes();
                    }
                    seriesElement4.parameters = contentInfo.parameters;
                    encodedKey = Codec.copyBytes(seriesElement4.encodeBytes());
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
        pfxFile.decodeComplete(rawData);
        ListContainer authSafes = new ListContainer();
        BerReader rdr = pfxFile.authSafe.bagValue.next;
        if (rdr instanceof PlainDataPacket) {
            PlainDataPacket bs = (PlainDataPacket) rdr;
            authSafes.decodeComplete(bs.content);
        }
        for (int i = 0; i < authSafes.chunkCount(); i++) {
            BagEntry curChunk = (BagEntry) authSafes.getChunk(i);
            BerReader safeBag = curChunk.bagValue.next;
            if (safeBag instanceof PlainDataPacket) {
                PlainDataPacket safeBags = (PlainDataPacket) safeBag;
                loadBags(safeBags.content);
            } else if (safeBag instanceof PairFieldEncoder) {
                EncryptedContent encryptedData = ((PairFieldEncoder) safeBag).secondElement;
                ValueNode pbeAlgoNode = encryptedData.algorithmNode;
                String pbeAlgo = pbeAlgoNode.header.value;
                BerReader pbeParamsRdr = pbeAlgoNode.body;
                loadBags(decryptWithFallback(encryptedData.encrypted.content, pbeAlgo, pbeParamsRdr));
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
            if (type.equals(KeyAlgorithmNames.stringConstant34)) {
                keySize = 128;
            } else if (type.equals(KeyAlgorithmNames.stringConstant35)) {
                keySize = 40;
            } else if (type.equals(KeyAlgorithmNames.stringConstant36)) {
                keySize = 192;
            } else if (type.equals(KeyAlgorithmNames.stringConstant37) || type.equals(KeyAlgorithmNames.stringConstant38)) {
                keySize = 128;
            } else if (type.equals(KeyAlgorithmNames.stringConstant39)) {
                keySize = 40;
            } else {
                keySize = 0;
            }
            byte[] outerParamsDer = source.encodeBytes();
            PbeParams outerParams = new PbeParams();
            outerParams.decodeComplete(outerParamsDer);
            KeyDeriver pbe = new KeyDeriver();
            pbe.passwordBytes = outerParams.first.content;
            pbe.salt = StringTable2.combineInts(18090, 4, 49);
            pbe.password = this.password;
            try {
                byte[] keyTarget = pbe.derive(outerParams.second.value, keySize / 8);
                byte[] sandiToPass = pbe.deriveIv(outerParams.second.value, 8);
                if (type.equals(KeyAlgorithmNames.stringConstant34) || type.equals(KeyAlgorithmNames.stringConstant35)) {
                    rs = ChallengeHelper.decrypt(key, keyTarget);
                } else if (type.equals(KeyAlgorithmNames.stringConstant36) || type.equals(KeyAlgorithmNames.stringConstant37)) {
                    CipherEngine2 triplicate = Bytes.parseKey(StringTable2.combineInts(18094, 4, 124));
                    triplicate.mode = 1;
                    triplicate.padding = 1;
                    rs = triplicate.createDecryptor(keyTarget, sandiToPass).doFinal(key, 0, key.length);
                } else if (type.equals(KeyAlgorithmNames.stringConstant38) || type.equals(KeyAlgorithmNames.stringConstant39)) {
                    CipherEngine2 triplicate2 = Bytes.parseKey(StringTable2.combineInts(18098, 3, 111));
                    triplicate2.mode = 1;
                    triplicate2.padding = 1;
                    triplicate2.setKeyBits(keySize);
                    rs = triplicate2.createDecryptor(keyTarget, sandiToPass).doFinal(key, 0, key.length);
                }
            } catch (Exception ec) {
                throw new ErrorCodeException(ec, 271, StringTable2.combineInts(18101, 69, 118));
            }
        }
        return rs;
    }

    public final byte[] decryptWithFallback(byte[] encrypted, String oid, BerReader params) {
        byte[] rs;
        RuntimeException firstError = null;
        try {
            rs = decryptContent(encrypted, oid, params);
        } catch (RuntimeException e) {
            if (!this.password.equals("") && !this.password.equals("\u0000")) {
                throw e;
            }
            firstError = e;
            rs = Flags.EMPTY_BYTES;
        }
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
        if (firstError != null && rs == Flags.EMPTY_BYTES) {
            throw firstError;
        }
        return rs;
    }
}
