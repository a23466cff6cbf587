package app.text;

import nts.*;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.util.Vector;

/**
 * Key store for the key and certificate entries loaded from a PKCS#12
 * buffer.
 */

public class Pkcs12KeyStore extends CertKeyStore {
    /** The algorithm identifier of the last key read. */
    public String keyType = "";
    /** The key entries. */
    public Vector keyEntries = new Vector();

    /** Whether to return the first key entry if no entry matches the
     * requested alias.  False by default. */
    public boolean fallbackToFirst;

   /**
    * Construct an empty Pkcs12KeyStore.
    */
    public Pkcs12KeyStore()
    {
        this.fallbackToFirst = false;
    }

   /**
    * Construct an empty Pkcs12KeyStore and specify whether to return
    * the first key entry as a fallback when no entry matches the alias.
    */
    public Pkcs12KeyStore(boolean fallback)
    {
        this.fallbackToFirst = fallback;
    }

    /**
     * Get the normalized name text of the certificate with the specified
     * <code>subjectName</code> or <code>keyIdentifier</code>.
     *
     * @param subjectName  the name of the subject of the certificate to
     *                     find, or "*" for any.
     * @param keyIdentifier  the key identifier to find.
     */ 
    public String getKeyDigest(String subjectName, byte[] keyIdentifier)
    {
        KeyEntry match = null;
        for (int i=0; i < entries.size(); i++) {
            KeyEntry entry = (KeyEntry)entries.get(i);
            if (subjectName.equals("*") || 
                CertUtil.normalizeDn(
                CertKeyStore.subjectName(entry.certificate)).indexOf(
                CertUtil.normalizeDn(subjectName)) > -1)
                match = entry;
            if (Codec.bytesEqual(keyIdentifier,
                getKeyIdentifier(entry.certificate)))
                match = entry;
        }
        if (match == null)
            return "";
        return CertUtil.normalizeDn(CertKeyStore.subjectName(match.certificate));
    }

    /**
     * Load the keys and certificates in the specified buffer
     * into this keystore.
     * @param buffer  the buffer that contains the bags to read.
     */
    public final void loadEntries(byte[] buffer)
    {
        SequenceEncoder2 safeContents = new SequenceEncoder2();
        safeContents.decodeComplete(buffer);
        for (int i=0; i < safeContents.chunkCount(); i++) {
            Bag bag = (Bag)safeContents.getChunk(i);
            BerReader octets = bag.bagValue.next;
            if (octets instanceof PkcsEncryptedData) {
                PkcsEncryptedData data = (PkcsEncryptedData)octets;
                if (!data.encryption.value.equals(
                    KeyAlgorithmNames.stringConstant33))
                    continue;
                KeyEntry entry = new KeyEntry();
                CertificateEntry certEntry = new CertificateEntry();
                certEntry.decodeComplete((((DefaultLongStateHash)data.mac.next).content));
                entry.alias = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant32);
                entry.friendlyName = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant31);
                entry.certificate = certEntry;
                entries.add(entry);
            } else if (octets instanceof TwoFieldSequence) {
                RequestInfo entry = new RequestInfo();
                entry.label = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant32);
                entry.value = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant31);
                entry.credentials = (TwoFieldSequence)bag.bagValue.next;
                keyEntries.add(entry);
            } else if (octets instanceof CallbackRef) {
                RequestInfo entry = new RequestInfo();
                entry.label = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant32);
                entry.value = getAttributeValue(bag.attributes.chunks, KeyAlgorithmNames.stringConstant31);
                entry.callback = (CallbackRef)bag.bagValue.next;
                keyEntries.add(entry);
            } else
                // there might be other entry types in the safe
                continue;
        }    
    }

    /**
     * Return whether this keystore contains an entry for the specified
     * <code>alias</code>.
     * @param alias  the alias on which to search.
     * @return boolean  true if an entry is found, false otherwise.
     */
   public boolean containsAlias(String alias)
   {
       return (findEntry(alias) != null);
   }

    /**
     * Return the type of the first key entry: 1 for RSA, 2 for DSA,
     * 3 or 4 for the other supported algorithms.
     * @return the type code, or -1 if there is none.
     */
    public int size()
    {
        if (keyEntries.size() > 0) {
            TwoFieldSequence credential = ((RequestInfo)keyEntries.get(0)).credentials;
            // a key bag's key is stored unencrypted, as getPrivateKey reads it
            EncryptedContentInfo encryptedInfo = ((RequestInfo)keyEntries.get(0)).callback;
            if (credential != null) {
                ValueNode valueNode = credential.encoderNode0;
                String oid = valueNode.header.value;
                BerReader params = valueNode.body;
                byte[] encrypted = credential.decoderNode1.content;
                byte[] decoded = decryptWithFallback(encrypted, oid, params);
                encryptedInfo = new EncryptedContentInfo();
                encryptedInfo.decodeComplete(decoded);
            }
            keyType = encryptedInfo.algorithm.header.value;
            
            if (keyType.equals(KeyAlgorithmNames.stringConstant03))
                return 1;
            else if (keyType.equals(KeyAlgorithmNames.stringConstant01))
                return 2;
            else if (keyType.equals(KeyAlgorithmNames.stringConstant15))
                return 3;
            else if (keyType.equals(KeyAlgorithmNames.stringConstant23) ||
                keyType.equals(KeyAlgorithmNames.stringConstant24))
                return 4;
        }
        return -1;
    }

    /**
     * Find the value of an Attribute with the specified OBJECT IDENTIFIER
     * <code>oid</code> in the given vector.
     * @param values the vector in which to search.
     * @param oid the object identifier.
     * @return the specified attribute value, or the empty string.
     */
    public final String getAttributeValue(Vector values, String oid)
   {
      for (int i=0; i < values.size(); i++) {
         Attribute attr = (Attribute)values.get(i);
         if (attr.type.value.equals(oid)) {
            BerReader value = attr.values.getChunk(0);
            byte[] buffer = value.content;
            if (oid.equals(KeyAlgorithmNames.stringConstant32) &&
               value.expectedTag == 4) {
               int val = Codec.readUnsignedInt(buffer, 0, buffer.length);
               StringBuilder sb = StringBuilderUtil.newBuilder("");
               sb.append(val);
               return sb.toString();
            }
            if (oid.equals(KeyAlgorithmNames.stringConstant31) &&
               value.expectedTag == 30) {
               String name = Codec.readString(buffer, StringTable.formatTriple3(87, 8, 27));
               while (name.length() > 0 && name.charAt(name.length()-1) == '\u0000')
                   name = name.substring(0, name.length()-1);                       
               return name;
            }
         }
      }
      return "";
   }

   /**
    * Get the public key of the certificate whose subject name contains
    * the specified <code>cn</code> or whose key identifier matches the
    * specified <code>keyIdentifier</code>.
    *
    * @param cn  the full or partial name to find, or "*" for any.
    * @param keyIdentifier  the byte array containing a key identifier.
    * @return PublicKey  the public key found, or null.
    */
   public PublicKey recoverPublicKey(String cn, byte[] keyIdentifier)
   {
      CertUtil.sortPairs(entries);
      KeyEntry match = null;
      for (int i=0; i < entries.size(); i++) {
         KeyEntry entry = (KeyEntry)entries.get(i);
         if (cn.equals("*") || CertKeyStore.subjectName(entry.certificate).indexOf(cn) > -1)
          match = entry;
         if (Codec.bytesEqual(keyIdentifier,
            getKeyIdentifier(entry.certificate)))
          match = entry;
      }
      if (match == null)
         return null;
      return getPublicKeyOf(match.certificate);
   }

    /**
     * Load the keystore from the passed in <code>entry</code> using
     * <code>password</code>.
     * 
     * @param entryType  the type of the entry; 2 when the entry holds
     * a file name.
     * @param entry  the entry data or the file name.
     * @param password  the password of the entry.
     */
    public void setKeyEntry(int entryType, byte[] entry, String password)
    {
        storePassword = password;
        Codec.copyBytes(entry);
        this.entryType = entryType;
        if (entryType == 2)
        {
            byte[] fileData = CertUtil.readFileBytes(Codec.toStringTrimNull(entry));
            if (fileData == null || fileData.length == 0)
                return;
            entry = fileData;
        }
        else if (entry.length == 0)
           return;
        
        if (!Codec.hasHighBitBytes(entry))
            entry = Codec.transformBytes(1, entry, 0, entry.length);

        try {
            loadCertBag(entry);
        }
        catch (LibraryException ex) {
            throw new LibraryException(ex, StringTable.formatTriple3(0, 87, 118));
        }
    }

   /**
    * Pass the key identifier, the issuer name, the serial number and
    * further details of each certificate entry to the visitor.
    * @param visitor  the visitor to call for each entry.
    */
   public void loadFrom(KeyStoreVisitor visitor)
   {
      for (int i=0; i < entries.size(); i++) {
         CertificateEntry entry = ((KeyEntry)entries.get(i)).certificate;
         visitor.visit(Codec.buildSignedBlock(getKeyIdentifier(entry), StringTable.formatTriple3(715, 11, 63)), 
             CertUtil.normalizeDn(CertKeyStore.subjectName(entry)), getIssuerName(entry), getSerialNumber(entry),
             containsAlias(((KeyEntry)entries.get(i)).alias));
      }
   }

    /**
     * Decrypt the data in the input <code>content</code> byte array using
     * the input <code>algorithm</code> and <code>params</code> values.
     * 
     * @param content  the encrypted data.
     * @param algorithm  the encryption algorithm.
     * @param params  the algorithm parameters.
     * @return the decrypted data
     */
   public final byte[] decryptEntry(byte[] content,
                               String algorithm, BerReader params)
   {
      if (algorithm.equals(StringTable.formatTriple3(95, 21, 82))) {
         DerParser asn1out = new DerParser(params.content);
         DerParser keyDerivationFunc = asn1out.getSubElement(0);
         DerParser pbkdf2Params = keyDerivationFunc.getSubElement(1);
         byte[] salt = pbkdf2Params.readContent();
         int iterations = pbkdf2Params.readInt();
         DerParser sub = pbkdf2Params.readNested();
         String prf = sub.readOid();
         DerParser encryptionScheme = asn1out.getSubElement(1);
         String enc = encryptionScheme.readOid();
         byte[] iv = encryptionScheme.readContent();
         if (!prf.equals(StringTable.formatTriple3(116, 18, 100)))
             throw new LibraryException(271, 
                     StringTable.formatTriple3(144, 92, 1) + prf);
         String stage = null;
         String string   = StringTable.formatTriple3(134, 10, 97);
         if (enc.equals(StringTable.formatTriple3(236, 23, 36)))
            stage = StringTable.formatTriple3(259, 11, 27);
         else if (enc.equals(StringTable.formatTriple3(270, 22, 100)))
            stage = StringTable.formatTriple3(292, 11, 123);
         else if (enc.equals(StringTable.formatTriple3(303, 18, 90)))
            stage = StringTable.formatTriple3(321, 12, 10);
         else
            throw new LibraryException(271, 
                    StringTable.formatTriple3(333, 98, 116) + enc);
         return CertUtil.crypt(content, 
            storePassword, stage, salt, false,
            string, iterations,iv);
      }
      // key length in bits for each supported algorithm
      int keyBits;
      if (algorithm.equals(KeyAlgorithmNames.stringConstant34))
         keyBits = 128;
      else if (algorithm.equals(KeyAlgorithmNames.stringConstant35))
         keyBits = 40;
      else if (algorithm.equals(KeyAlgorithmNames.stringConstant36))
         keyBits = 192;
      else if (algorithm.equals(KeyAlgorithmNames.stringConstant37) ||
         algorithm.equals(KeyAlgorithmNames.stringConstant38))
         keyBits = 128;
      else if (algorithm.equals(KeyAlgorithmNames.stringConstant39))
         keyBits = 40;
      else
         keyBits = 0;
      PbeParams pbeParams = new PbeParams();
      pbeParams.decodeComplete(params.encodeBytes());
      KeyDeriver derivation = new KeyDeriver();
      derivation.passwordBytes = pbeParams.first.content;
      derivation.salt = StringTable.formatTriple3(431, 4, 85);
      derivation.password = storePassword;
      try {
         byte[] key = derivation.derive(pbeParams.second.value, keyBits/8);
         byte[] iv = derivation.deriveIv(pbeParams.second.value, 8);
         if (algorithm.equals(KeyAlgorithmNames.stringConstant34) ||
            algorithm.equals(KeyAlgorithmNames.stringConstant35)) {
            if (Flags.useAlternateMode)
               throw new CodecException(StringTable.formatTriple3(435, 63, 73));
            return ChallengeHelper.decrypt(content, key);
         }
         if (algorithm.equals(KeyAlgorithmNames.stringConstant36) ||
            algorithm.equals(KeyAlgorithmNames.stringConstant37)) {
            CipherEngine2 jc = Bytes.parseKey(StringTable.formatTriple3(498, 4, 54));
            jc.mode = 1;
            jc.padding = 1;
            return jc.createDecryptor(key, iv).doFinal(content, 0, content.length);
         }
         if (algorithm.equals(KeyAlgorithmNames.stringConstant38) ||
            algorithm.equals(KeyAlgorithmNames.stringConstant39)) {
            CipherEngine2 jc = Bytes.parseKey(StringTable.formatTriple3(502, 3, 37));
            jc.mode = 1;
            jc.padding = 1;
            jc.setKeyBits(keyBits);
            return jc.createDecryptor(key, iv).doFinal(content, 0, content.length);
         }
         return Flags.EMPTY_BYTES;
      }
      catch (Exception ex) {
         throw new LibraryException(ex, 271, StringTable.formatTriple3(505, 69, 0));
      }
   }


    /**
     * Find the RequestInfo instance in the vector <code>keyEntries</code>
     * that is associated with the specified <code>alias</code>.
     * @param alias  the alias associated with the entry.
     * @return RequestInfo  the matching entry, or null.
     */
    public final RequestInfo findEntry(String alias)
    {
        for (int i=0; i < keyEntries.size(); i++) {
            RequestInfo entry = (RequestInfo)keyEntries.get(i);
            if (entry.label.equals(alias))
                return entry;
        }
        // fall back to the first key entry when enabled
        if (fallbackToFirst && keyEntries.size() > 0)
            return (RequestInfo)keyEntries.get(0);
        return null;
    }

    /**
     * Get the PrivateKey associated with the <code>alias</code>.
     * @param alias  the alias associated with the key.
     * @return the PrivateKey associated with the alias.
     */
    public PrivateKey getPrivateKey(String alias)
    {
        RequestInfo entry = findEntry(alias);
        if (entry == null)
            throw new LibraryException(289, StringTable.formatTriple3(655, 27, 123));
        try {
            TwoFieldSequence credential = entry.credentials;
            byte[] decoded;
            EncryptedContentInfo encryptedInfo;
            if (credential != null) {
                ValueNode valueNode = credential.encoderNode0;
                String oid = valueNode.header.value;
                BerReader params = valueNode.body;
                byte[] encrypted = credential.decoderNode1.content;
                decoded = decryptWithFallback(encrypted, oid, params);
                encryptedInfo = null;
            }
            else {
                encryptedInfo = entry.callback;
                decoded = null;
            }
            if (encryptedInfo == null) {
                encryptedInfo = new EncryptedContentInfo();
                encryptedInfo.decodeComplete(decoded);
            }
            keyType = encryptedInfo.algorithm.header.value;
            
            if (keyType.equals(KeyAlgorithmNames.stringConstant03)) {
                RsaPrivateKeyStruct rsa = new RsaPrivateKeyStruct();
                rsa.decodeComplete(encryptedInfo.content.content);
                BigInteger modulus = new BigInteger(1, rsa.modulus.content);
                BigInteger publicExponent = new BigInteger(1, rsa.publicExponent.content);
                BigInteger privateExponent = new BigInteger(1, rsa.privateExponent.content);
                BigInteger primeOne = new BigInteger(1, rsa.prime1.content);
                BigInteger primeTwo = new BigInteger(1, rsa.prime2.content);
                BigInteger exponentOne = new BigInteger(1, rsa.exponent1.content);
                BigInteger exponentTwo = new BigInteger(1, rsa.exponent2.content);
                BigInteger coefficient = new BigInteger(1, rsa.coefficient.content);
                RSAPrivateCrtKeySpec keySpec = new RSAPrivateCrtKeySpec(
                    modulus, publicExponent, privateExponent,
                    primeOne, primeTwo, exponentOne,
                    exponentTwo, coefficient);
                return CertUtil.getKeyFactory(StringTable.formatTriple3(682, 3, 98)).generatePrivate(keySpec);
            }
            else if (keyType.equals(KeyAlgorithmNames.stringConstant01)) {
                DsaParams params = new DsaParams();
                params.decodeComplete(encryptedInfo.algorithm.body.encodeBytes());
                BerReader spki = new StreamAdapter();
                spki.decodeComplete(encryptedInfo.content.content);
                BigInteger x = new BigInteger(1, spki.content);
                BigInteger p = new BigInteger(1, params.firstStage.content);
                BigInteger q = new BigInteger(1, params.secondStage.content);
                BigInteger g = new BigInteger(1, params.thirdStage.content);
                DSAPrivateKeySpec keySpec = new DSAPrivateKeySpec(x, p, q, g);
                return CertUtil.getKeyFactory(StringTable.formatTriple3(685, 3, 25)).generatePrivate(keySpec);
            }
            else if (keyType.equals(KeyAlgorithmNames.stringConstant15)) {
                KeyContainer container = new KeyContainer();
                CertUtil.setKeyData(container, 3, decoded);
                return CertUtil.buildKeyPair(container, LOCK).getPrivate();
            }
            else if (keyType.equals(KeyAlgorithmNames.stringConstant23) ||
                keyType.equals(KeyAlgorithmNames.stringConstant24)) {
                KeyContainer container = new KeyContainer();
                CertUtil.setKeyData(container, 4, decoded);
                return CertUtil.buildKeyPair(container, LOCK).getPrivate();
            }
            else
                return null;
        }
        catch (Exception ex) {
            throw new LibraryException(289, StringTable.formatTriple3(688, 27, 90));
        }
    }

    /**
     * Get the value stored with the entry for the alias.
     * @param alias  the alias associated with the key.
     * @return the stored value, or the empty string.
     */
    public String getEntryType(String alias)
    {
        RequestInfo entry = findEntry(alias);
        return entry == null ? "" : entry.value;
    }

    /**
     * Load the entries of an encoded PFX structure.
     * @param buffer  the encoded PFX structure.
     */
    public final void loadCertBag(byte[] buffer)
    {
        Pfx pfx = new Pfx();
        pfx.decodeComplete(buffer);
        ListContainer safe = new ListContainer();
        BerReader safecontent = pfx.authSafe.bagValue.next;
        if (safecontent instanceof PlainDataPacket) {
            PlainDataPacket authsafe = (PlainDataPacket)safecontent;
            safe.decodeComplete(authsafe.content);
        }
        for (int i=0; i < safe.chunkCount(); i++) {
            BagEntry bag = (BagEntry) safe.getChunk(i);
            BerReader octets = bag.bagValue.next;
            if (octets instanceof PlainDataPacket) {
                PlainDataPacket helper = (PlainDataPacket)octets;
                loadEntries(helper.content);
            }
            else if (octets instanceof PairFieldEncoder) {
                PairFieldEncoder pkcs12 = (PairFieldEncoder)octets;
                EncryptedContent content = pkcs12.secondElement;
                ValueNode valueNode = content.algorithmNode;
                String oid = valueNode.header.value;
                BerReader params = valueNode.body;
                loadEntries(decryptWithFallback(content.encrypted.content, oid, params));
            }
        }
    }

    /**
     * Decrypt the data.  When the store password is empty and the result
     * is not well formed, or the first decryption fails, decrypt once more
     * and keep that result if it is well formed.
     */
    public final byte[] decryptWithFallback(byte[] encrypted, String oid, BerReader params)
    {
        byte[] decoded;
        RuntimeException firstError = null;
        try {
            decoded = decryptEntry(encrypted, oid, params);
        } catch (RuntimeException e) {
            if (!storePassword.equals("") && !storePassword.equals("\u0000"))
                throw e;
            firstError = e;
            decoded = Flags.EMPTY_BYTES;
        }
        
        boolean hasEmptyPassword = 
            storePassword.equals("") ||
            storePassword.equals("\u0000"); 
                
        if (hasEmptyPassword && !DerParser.isWellFormed(decoded))
        {
            String newPassword = storePassword;
            try { 
                storePassword = storePassword.equals("") ? "\u0000" : "";
                byte[] decoded2 = decryptEntry(encrypted, oid, params);
                if (DerParser.isWellFormed(decoded2))
                    decoded = decoded2;
                
            } catch (Exception ex) {
                // keep the first result
            } finally {
                storePassword = newPassword;
            }            
        }
        if (firstError != null && decoded == Flags.EMPTY_BYTES)
            throw firstError;
        
        return decoded;
    }
}
