/*
 * Runs one 3-D Secure SDK transaction. Calls must come in this order: prepare() creates the
 * ephemeral P-256 key, the transaction id and the nonce; deviceData() encrypts the export data for
 * the directory server; challenge() verifies the ACS signed content and derives keyToAcs and
 * keyFromAcs by ECDH and Concat KDF. After that, each send() posts one CReq built from the pending
 * answer or flags, checks that the CRes counter matches, and copies the reply into details,
 * challengeCore and the private fields. submit() with its one accepted command drops the keys, so
 * the sequence must restart at prepare().
 */
package app.text;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * The protocol core of one transaction (TransportClient.core): the SDK's ephemeral key and
 * transaction id, the device data encrypted to the directory server's key (JWE, RSA-OAEP-256 with
 * A128GCM), and the challenge exchange with the ACS: the ACS's signed content (JWS, ES256) gives
 * its URL and ephemeral key, ECDH with the SDK's ephemeral key and Concat KDF give the two
 * A128GCM keys (SDK to ACS, ACS to SDK), each CReq goes out and each CRes comes back as a JWE
 * ("dir") over HTTP. The reply's screen is kept in details and the fields below.
 */
public class ChallengeCore {
    public static final String VERSION = "1.0.0";
    /**
     * One generator serves all instances. It supplies the key pairs, nonces, content keys and GCM
     * IVs.
     */
    static final SecureRandom random = new SecureRandom();

    /** One text value of the ACS's reply. */
    public static final class Field {
        /**
         * Starts as "", and read() stores "" for absent members, so unanswered fields never hold
         * null.
         */
        String value = "";

        public String text() {
            return value;
        }

        public String value() {
            return value;
        }
    }

    /** The screen of the last reply; isInline: the reply is the final result (completionMessage: its transaction status). */
    public static final class Details {
        public final Field infoHeader = new Field();
        public final Field infoText = new Field();
        public final Field infoImageFlag = new Field();
        public final Field infoLabel = new Field();
        public final Field submitLabel = new Field();
        public final Field continueLabel = new Field();
        public final Field resendLabel = new Field();
        public final Field whyInfoText = new Field();
        public final Field expandableInfoText = new Field();
        public final Field completionMessage = new Field();
        /** The ACS's page of an HTML challenge. */
        public final Field acsHtml = new Field();
        public boolean isInline;
    }

    /** The exchange's identity: the SDK app id and the challenge type of the last reply ("01".."05"). */
    public static final class Exchange {
        public final Field challengeType = new Field();
        String identifier = "";

        public String getIdentifier() {
            return identifier;
        }
    }

    public final Details details = new Details();
    public final Exchange challengeCore = new Exchange();

    final TransportClient client;
    /**
     * The records deviceData() serialises. Kind 1 records go into the DD or DPNA object, and kind
     * 2 ids into the SW array.
     */
    final CloneableList exportData = new CloneableList(new Vector(), false);
    KeyPair ephemeral;
    String transactionId = "";
    String nonce = "";

    /**
     * acsUrl, keyToAcs and keyFromAcs are set only by challenge(). A null keyToAcs means no
     * challenge is running.
     */
    String acsUrl;
    byte[] keyToAcs;
    byte[] keyFromAcs;
    /**
     * Written as sdkCounterStoA, and the reply's acsCounterAtoS must equal it.
     */
    int counter;
    /**
     * send() clears answer and cancel after posting. resend, oobContinue and whitelisted keep
     * their values for later CReqs.
     */
    String answer;
    String whitelisted;
    boolean cancel;
    boolean resend;
    boolean oobContinue;
    Map<String, String> selections = new LinkedHashMap<>();
    String issuerImage = "", schemeImage = "", oobText = "", whitelistText = "", whyLabel = "", expandLabel = "";
    String errorCode = "", errorDescription = "", errorDetail = "";

    public ChallengeCore(TransportClient client) {
        this.client = client;
    }

    public String getVersion() {
        return VERSION;
    }

    public String getNonce() {
        return nonce;
    }

    public void setSessionId(String sessionId) {
        challengeCore.identifier = sessionId == null ? "" : sessionId;
    }

    public CloneableList getExportData() {
        return exportData;
    }

    /** Starts a transaction: a fresh SDK transaction id, nonce and ephemeral key pair; no challenge yet. */
    public void prepare() throws ChallengeException2 {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            // secp256r1 is P-256, the curve that jwk() names.
            generator.initialize(new ECGenParameterSpec("secp256r1"), random);
            ephemeral = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new ChallengeException2(2, "ephemeral key: " + e, e);
        }
        transactionId = UUID.randomUUID().toString();
        byte[] n = new byte[16];
        random.nextBytes(n);
        // 16 random bytes become 22 base64url characters, since there is no padding.
        nonce = b64(n);
        // Clearing these makes send(), setAnswer() and setWhitelisted() fail until challenge()
        // runs again.
        acsUrl = null;
        keyToAcs = keyFromAcs = null;
    }

    /** Commands by name: the one cleanup sends wipes the transaction's keys. */
    public void submit(String command) throws ChallengeException2 {
        // Any other command throws code 3 and leaves the transaction as it was.
        if (!ChallengeHelper.decodeEntry(152, 19, 116).equals(command)) {
            throw new ChallengeException2(3, "unknown command " + command);
        }
        // With the ephemeral key gone, ephemeralKey() and challenge() also fail until prepare()
        // runs again.
        ephemeral = null;
        keyToAcs = keyFromAcs = null;
        acsUrl = null;
    }

    /** The SDK ephemeral public key as a JWK. */
    public String ephemeralKey() throws ChallengeException2 {
        if (ephemeral == null) {
            throw new ChallengeException2(3, "no transaction");
        }
        return jwk((ECPublicKey) ephemeral.getPublic());
    }

    /** The device data (export data) as JSON, encrypted to the directory server's key. */
    public String deviceData(PublicKey dsKey) throws ChallengeException2 {
        JsonStreamer w = new JsonStreamer(null, new Object());
        w.beginObject();
        w.writeNamedValue("DV", "1.0", 2);
        // Pass 0 writes present kind 1 records from buffer into "DD". Pass 1 writes absent kind 1
        // records from state into "DPNA". Pass 2 lists the ids of kind 2 records in "SW".
        for (int pass = 0; pass < 3; pass++) {
            w.writeName(pass == 0 ? "DD" : pass == 1 ? "DPNA" : "SW");
            if (pass == 2) {
                w.beginArray();
            } else {
                w.beginObject();
            }
            for (int i = 0; i < exportData.size(); i++) {
                RecordData d = exportData.unwrap((RecordWrapper) exportData.get(i));
                if (pass == 2 && d.kind == 2) {
                    w.writeValue(d.id, 2);
                } else if (d.kind == 1 && d.present == (pass == 0)) {
                    w.writeNamedValue(d.id, new String((pass == 0 ? d.buffer : d.state).toByteArray(), StandardCharsets.UTF_8), 2);
                }
            }
            if (pass == 2) {
                w.endArray();
            } else {
                w.endObject();
            }
        }
        w.endObject();
        w.finish();
        byte[] plain = w.getBuffered().getBytes(StandardCharsets.UTF_8);
        try {
            // Only RSA directory server keys are accepted. An EC key throws code 2.
            if (!(dsKey instanceof RSAPublicKey)) {
                throw new ChallengeException2(2, "unsupported directory server key " + dsKey.getAlgorithm());
            }
            // A fresh 16-byte content key suits A128GCM. RSA-OAEP with SHA-256 and MGF1-SHA-256
            // wraps it, which is the RSA-OAEP-256 algorithm named in the header.
            byte[] cek = new byte[16];
            random.nextBytes(cek);
            Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
            rsa.init(Cipher.ENCRYPT_MODE, dsKey, new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
            return jwe("{\"alg\":\"RSA-OAEP-256\",\"enc\":\"A128GCM\"}", rsa.doFinal(cek), cek, plain);
        } catch (GeneralSecurityException e) {
            throw new ChallengeException2(2, "device data: " + e, e);
        }
    }

    /**
     * Starts the challenge from the ACS's signed content: checks its signature with the directory
     * server's signing key, takes the ACS URL and ephemeral key, and agrees the message keys.
     */
    public void challenge(String signedContent) throws ChallengeException2 {
        if (signedContent == null || signedContent.length() == 0) {
            throw new ChallengeException2(3, "no ACS signed content");
        }
        if (ephemeral == null) {
            throw new ChallengeException2(3, "no transaction");
        }
        PublicKey signer = client.directoryServerKey(true);
        // A compact JWS has three dot-separated parts: header, payload and signature.
        String[] parts = signedContent.split("\\.");
        JsonStreamer payload;
        try {
            // The part count is checked before parts[0] is read. Malformed base64 throws
            // IllegalArgumentException, which the catch turns into code 2.
            if (parts.length != 3 || !"ES256".equals(read(json(unb64(parts[0])), "/alg"))) {
                throw new ChallengeException2(2, "ACS signed content is not an ES256 JWS");
            }
            // ES256 signatures in a JWS are the raw 64-byte r||s form, not DER, which is the P1363
            // format.
            Signature verifier = Signature.getInstance("SHA256withECDSAinP1363Format");
            verifier.initVerify(signer);
            // The signed input is the header and payload exactly as received, joined by a dot.
            verifier.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
            if (!verifier.verify(unb64(parts[2]))) {
                throw new ChallengeException2(2, "ACS signed content: bad signature");
            }
            payload = json(unb64(parts[1]));
            acsUrl = read(payload, "/acsURL");
            ECPublicKey own = (ECPublicKey) ephemeral.getPublic();
            // The ACS key is built on the same curve parameters as the SDK's own key, from its
            // unsigned base64url coordinates.
            ECPublicKey acsKey = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(
                    new ECPoint(new BigInteger(1, unb64(read(payload, "/acsEphemPubKey/x"))),
                            new BigInteger(1, unb64(read(payload, "/acsEphemPubKey/y")))), own.getParams()));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(ephemeral.getPrivate());
            agreement.doPhase(acsKey, true);
            // The 32 derived bytes are split in two: the first 16 encrypt CReqs and the last 16
            // decrypt CRes messages.
            byte[] keys = concatKdf(agreement.generateSecret(), client.referenceNumber());
            keyToAcs = java.util.Arrays.copyOfRange(keys, 0, 16);
            keyFromAcs = java.util.Arrays.copyOfRange(keys, 16, 32);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new ChallengeException2(2, "ACS signed content: " + e, e);
        }
        // read() gives "" for a missing acsURL member, so this test also covers its absence.
        if (acsUrl.length() == 0) {
            throw new ChallengeException2(2, "ACS signed content names no ACS URL");
        }
        // A new challenge restarts the counter at 0 and clears any answer or flags left over from
        // an earlier one.
        counter = 0;
        answer = whitelisted = null;
        cancel = resend = oobContinue = false;
    }

    /** Sends the CReq (answer, resend, OOB continue or cancel) and reads the ACS's reply. */
    public void send() throws ChallengeException2 {
        if (keyToAcs == null) {
            throw new ChallengeException2(3, "no challenge started");
        }
        JsonStreamer w = new JsonStreamer(null, new Object());
        w.beginObject();
        w.writeNamedValue("messageType", "CReq", 2);
        w.writeNamedValue("messageVersion", client.value(TransportClient.MESSAGE_VERSION), 2);
        w.writeNamedValue("threeDSServerTransID", client.value(TransportClient.SERVER_TRANS_ID), 2);
        w.writeNamedValue("acsTransID", client.value(TransportClient.ACS_TRANS_ID), 2);
        w.writeNamedValue("sdkTransID", transactionId, 2);
        // The counter is zero-padded to three digits, for example 7 is sent as "007".
        w.writeNamedValue("sdkCounterStoA", String.format("%03d", counter), 2);
        // Only one action is sent, with precedence cancel, then resend, then OOB continue, then
        // the answer. An HTML challenge (acsUiType "05") sends the answer as
        // challengeHTMLDataEntry.
        if (cancel) {
            w.writeNamedValue("challengeCancel", "01", 2);
        } else if (resend) {
            w.writeNamedValue("resendChallenge", "Y", 2);
        } else if (oobContinue) {
            w.writeNamedValue("oobContinue", "true", 0);
        } else if (answer != null) {
            w.writeNamedValue("05".equals(challengeCore.challengeType.value) ? "challengeHTMLDataEntry" : "challengeDataEntry", answer, 2);
        }
        // The whitelisting choice is left out of a cancel message.
        if (whitelisted != null && !cancel) {
            w.writeNamedValue("whitelistingDataEntry", whitelisted, 2);
        }
        w.endObject();
        w.finish();
        String body;
        try {
            // Direct encryption uses the agreed key as the content key, so the encrypted-key part
            // is empty. kid carries the SDK transaction id.
            String header = "{\"alg\":\"dir\",\"enc\":\"A128GCM\",\"kid\":\"" + transactionId + "\"}";
            body = post(jwe(header, new byte[0], keyToAcs, w.getBuffered().getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new ChallengeException2(2, "CReq: " + e, e);
        }
        // Cleared once the post returns, whatever the reply turns out to be.
        answer = null;
        cancel = false;
        JsonStreamer reply;
        // A body starting with "{" is plain JSON rather than a JWE. Only an error message is
        // accepted in that form.
        boolean plain = body.startsWith("{");
        try {
            reply = json(plain ? body.getBytes(StandardCharsets.UTF_8) : decrypt(body, keyFromAcs));
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new ChallengeException2(4, "CRes: " + e, e);
        }
        if ("Erro".equals(read(reply, "/messageType"))) {
            errorCode = read(reply, "/errorCode");
            errorDescription = read(reply, "/errorDescription");
            errorDetail = read(reply, "/errorDetail");
            int code;
            try {
                code = Integer.parseInt(errorCode);
            } catch (NumberFormatException e) {
                code = 0;
            }
            // The ACS error code is offset by 1000, for example "203" becomes 1203. A code that is
            // not a number gives 1000.
            throw new ChallengeException2(1000 + code, "ACS error " + errorCode + ": " + errorDescription);
        }
        // The reply must be an encrypted CRes carrying the counter that was just sent, for example
        // "005" after the CReq marked "005".
        if (plain || !"CRes".equals(read(reply, "/messageType")) || !String.format("%03d", counter).equals(read(reply, "/acsCounterAtoS"))) {
            throw new ChallengeException2(4, "not the CRes to this CReq");
        }
        // The counter advances only after a valid CRes, so a rejected reply leaves it unchanged
        // for the next send.
        counter++;
        details.isInline = "Y".equals(read(reply, "/challengeCompletionInd"));
        details.completionMessage.value = read(reply, "/transStatus");
        challengeCore.challengeType.value = read(reply, "/acsUiType");
        details.infoHeader.value = read(reply, "/challengeInfoHeader");
        details.infoText.value = read(reply, "/challengeInfoText");
        details.infoImageFlag.value = read(reply, "/challengeInfoTextIndicator");
        details.infoLabel.value = read(reply, "/challengeInfoLabel");
        details.submitLabel.value = read(reply, "/submitAuthenticationLabel");
        details.continueLabel.value = read(reply, "/oobContinueLabel");
        details.resendLabel.value = read(reply, "/resendInformationLabel");
        details.whyInfoText.value = read(reply, "/whyInfoText");
        details.expandableInfoText.value = read(reply, "/expandInfoText");
        whyLabel = read(reply, "/whyInfoLabel");
        expandLabel = read(reply, "/expandInfoLabel");
        issuerImage = read(reply, "/issuerImage/medium");
        schemeImage = read(reply, "/psImage/medium");
        oobText = read(reply, "/challengeAddInfo");
        whitelistText = read(reply, "/whitelistingInfoText");
        String page = read(reply, "/acsHTML");
        // acsHTML arrives base64url-encoded and is stored as UTF-8 text.
        details.acsHtml.value = page.length() == 0 ? "" : new String(unb64(page), StandardCharsets.UTF_8);
        // Each reply starts a fresh map. Option entries are read from index 1 upward and stop at
        // the first missing index.
        selections = new LinkedHashMap<>();
        for (int i = 1; reply.hasEntry("/challengeSelectInfo/[" + i + "]/[1]"); i++) {
            selections.put(reply.getLastValue(), reply.getErrorText());
        }
    }

    public void setAnswer(String answer) throws ChallengeException2 {
        if (keyToAcs == null) {
            throw new ChallengeException2(3, "no challenge started");
        }
        // null becomes "", so an empty entry is still sent as the answer.
        this.answer = answer == null ? "" : answer;
    }

    public void setWhitelisted(boolean whitelisted) throws ChallengeException2 {
        if (keyToAcs == null) {
            throw new ChallengeException2(3, "no challenge started");
        }
        this.whitelisted = whitelisted ? "Y" : "N";
    }

    /** The options of a select challenge, in order: key to label. */
    public Map<String, String> getSelections() {
        return selections;
    }

    String post(String message) throws ChallengeException2 {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(acsUrl).openConnection();
            // Both connecting and reading give up after 30 seconds, and the IOException becomes
            // code 1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/jose; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A compact JWE holds only base64url characters and dots, so ASCII covers it.
                out.write(message.getBytes(StandardCharsets.US_ASCII));
            }
            int status = connection.getResponseCode();
            // Any status other than 200 is code 1, and the body is not read.
            if (status != 200) {
                throw new ChallengeException2(1, "ACS answered HTTP " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            // Trimming removes surrounding whitespace such as a trailing newline, which would
            // otherwise break the "{" test and the JWE split.
            return body.toString("UTF-8").trim();
        } catch (java.io.IOException e) {
            throw new ChallengeException2(1, "ACS: " + e, e);
        }
    }

    static String jwk(ECPublicKey key) {
        // JWK coordinates are always exactly 32 bytes, base64url-encoded.
        return "{\"kty\":\"EC\",\"crv\":\"P-256\",\"x\":\"" + b64(unsigned32(key.getW().getAffineX()))
                + "\",\"y\":\"" + b64(unsigned32(key.getW().getAffineY())) + "\"}";
    }

    static byte[] unsigned32(BigInteger n) {
        byte[] raw = n.toByteArray();
        byte[] out = new byte[32];
        // Keeps the low 32 bytes, right-aligned. A 33-byte array with a leading sign byte loses
        // that byte, and a 31-byte value gets one leading zero.
        int len = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - len, out, 32 - len, len);
        return out;
    }

    /** Concat KDF (NIST SP 800-56A) over SHA-256 for 256 bits: empty algorithm id and party U, party V the SDK reference number. */
    static byte[] concatKdf(byte[] secret, String partyV) throws GeneralSecurityException {
        byte[] v = partyV.getBytes(StandardCharsets.UTF_8);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        // A single round with counter 1 gives the 256 bits needed, as one SHA-256 output.
        sha.update(new byte[] {0, 0, 0, 1});
        sha.update(secret);
        // OtherInfo is written as a zero-length AlgorithmID, a zero-length PartyUInfo, the
        // length-prefixed PartyVInfo, then the 256-bit key length. The buffer size is four 4-byte
        // ints plus the bytes of v.
        sha.update(ByteBuffer.allocate(16 + v.length).putInt(0).putInt(0).putInt(v.length).put(v).putInt(256).array());
        return sha.digest();
    }

    static String jwe(String header, byte[] encryptedKey, byte[] cek, byte[] plain) throws GeneralSecurityException {
        String h = b64(header.getBytes(StandardCharsets.UTF_8));
        // GCM uses a random 96-bit IV for each message.
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, iv));
        // The additional authenticated data is the ASCII of the encoded header, which is how the
        // receiver rebuilds it.
        gcm.updateAAD(h.getBytes(StandardCharsets.US_ASCII));
        byte[] out = gcm.doFinal(plain);
        // The JCE output is ciphertext followed by a 16-byte tag. JWE sends the two as separate
        // parts.
        int n = out.length - 16;
        return h + "." + b64(encryptedKey) + "." + b64(iv) + "." + b64(java.util.Arrays.copyOf(out, n)) + "."
                + b64(java.util.Arrays.copyOfRange(out, n, out.length));
    }

    static byte[] decrypt(String jwe, byte[] cek) throws GeneralSecurityException {
        // The limit of -1 keeps empty parts, such as the empty encrypted key of "dir", so a valid
        // JWE always splits into five.
        String[] p = jwe.split("\\.", -1);
        if (p.length != 5) {
            throw new GeneralSecurityException("not a compact JWE");
        }
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(cek, "AES"), new GCMParameterSpec(128, unb64(p[2])));
        gcm.updateAAD(p[0].getBytes(StandardCharsets.US_ASCII));
        byte[] ct = unb64(p[3]);
        byte[] tag = unb64(p[4]);
        // The ciphertext and tag are joined back together, since the JCE expects the tag at the
        // end.
        byte[] all = java.util.Arrays.copyOf(ct, ct.length + tag.length);
        System.arraycopy(tag, 0, all, ct.length, tag.length);
        return gcm.doFinal(all);
    }

    static PublicKey publicKey(String base64) throws GeneralSecurityException {
        // The MIME decoder tolerates line breaks. RSA is tried first, then EC.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64));
        try {
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (GeneralSecurityException e) {
            return KeyFactory.getInstance("EC").generatePublic(spec);
        }
    }

    static JsonStreamer json(byte[] text) {
        JsonStreamer r = new JsonStreamer(null, new Object());
        r.sourceText = new String(text, StandardCharsets.UTF_8);
        r.setValidateNames(true);
        r.parse();
        return r;
    }

    static String read(JsonStreamer r, String path) {
        // A missing member reads as "".
        return r.hasEntry(path) ? r.getErrorText() : "";
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static byte[] unb64(String text) {
        // The decoder accepts input without padding and throws IllegalArgumentException on
        // characters outside base64url.
        return Base64.getUrlDecoder().decode(text);
    }
}
