// Stand-in for a 3-D Secure ACS (Access Control Server), on 127.0.0.1 and a free port.
// start() registers a challenge for an SDK transaction and answers the ACS signed content (JWS, ES256,
// signed with the key the test gives, as a directory server would vouch for it): the ACS URL, a fresh
// ACS ephemeral key (P-256) and the SDK's. POST /challenge takes each CReq as a JWE ("dir", A128GCM,
// kid = SDK transaction id) under the key agreed by ECDH and Concat KDF (party V: SDK reference number;
// first 16 bytes SDK to ACS, last 16 ACS to SDK), keeps the challenge's state and answers the next
// screen or the final result, encrypted the same way: the right answer completes (transStatus Y), a
// wrong one gets another try while tries are left (then N), resend shows the screen again, OOB continue
// completes, cancel ends (N). failNext makes the next answer an error message (Erro, plain JSON).
package acs;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AcsServer implements AutoCloseable {

    /** One challenge: the screen's CRes fields, the right answer and how many tries. */
    public static class Challenge {
        public final JSONObject screen;
        public final String answer;
        public int tries;
        public final String acsTransId = UUID.randomUUID().toString();
        /** The CReqs received (decrypted JSON), in order. */
        public final List<JSONObject> requests = new ArrayList<>();
        byte[] toAcs;
        byte[] toSdk;
        int counter;
        boolean done;

        public Challenge(JSONObject screen, String answer, int tries) {
            this.screen = screen;
            this.answer = answer;
            this.tries = tries;
        }
    }

    private final HttpServer server;
    private final PrivateKey signingKey;
    private final Map<String, Challenge> challenges = new ConcurrentHashMap<>();
    private volatile String[] failNext;

    public AcsServer(PrivateKey signingKey) throws IOException {
        this.signingKey = signingKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/challenge", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply;
            try {
                reply = answer(body).getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                reply = error("", "203", "Data element not in the required format", String.valueOf(e)).toString()
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/jose; charset=UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/challenge";
    }

    /** Registers the challenge for this SDK transaction; answers the ACS signed content. */
    public String start(String sdkTransId, String sdkEphemeralKeyJwk, String sdkReferenceNumber, Challenge challenge)
            throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair acsKey = generator.generateKeyPair();
        JSONObject sdkJwk = new JSONObject(sdkEphemeralKeyJwk);
        ECPublicKey own = (ECPublicKey) acsKey.getPublic();
        ECPublicKey sdkKey = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new ECPublicKeySpec(new ECPoint(
                new BigInteger(1, unb64(sdkJwk.getString("x"))), new BigInteger(1, unb64(sdkJwk.getString("y")))), own.getParams()));
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(acsKey.getPrivate());
        agreement.doPhase(sdkKey, true);
        byte[] z = agreement.generateSecret();
        byte[] v = sdkReferenceNumber.getBytes(StandardCharsets.UTF_8);
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(ByteBuffer.allocate(4 + z.length + 16 + v.length).putInt(1).put(z).putInt(0).putInt(0)
                .putInt(v.length).put(v).putInt(256).array());
        byte[] keys = sha.digest();
        challenge.toAcs = Arrays.copyOf(keys, 16);
        challenge.toSdk = Arrays.copyOfRange(keys, 16, 32);
        challenges.put(sdkTransId, challenge);

        JSONObject acsJwk = new JSONObject().put("kty", "EC").put("crv", "P-256")
                .put("x", b64(coordinate(own.getW().getAffineX()))).put("y", b64(coordinate(own.getW().getAffineY())));
        JSONObject payload = new JSONObject().put("acsURL", url()).put("acsEphemPubKey", acsJwk).put("sdkEphemPubKey", sdkJwk);
        // The JWS header holds only alg here; an EMV 3-D Secure ACS signed content also carries
        // the x5c certificate chain, which the SDK checks against the directory server's root.
        String signingInput = b64("{\"alg\":\"ES256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64(payload.toString().getBytes(StandardCharsets.UTF_8));
        Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
        signer.initSign(signingKey);
        signer.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + b64(signer.sign());
    }

    /** The next CReq is answered with this error message. */
    public void failNext(String errorCode, String errorDescription, String errorDetail) {
        failNext = new String[] {errorCode, errorDescription, errorDetail};
    }

    private String answer(String body) throws Exception {
        String[] parts = body.split("\\.", -1);
        String sdkTransId = new JSONObject(new String(unb64(parts[0]), StandardCharsets.UTF_8)).getString("kid");
        Challenge c = challenges.get(sdkTransId);
        if (c == null || c.done) {
            return error(sdkTransId, "201", "Unknown or finished transaction", sdkTransId).toString();
        }
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(c.toAcs, "AES"), new GCMParameterSpec(128, unb64(parts[2])));
        gcm.updateAAD(parts[0].getBytes(StandardCharsets.US_ASCII));
        gcm.update(unb64(parts[3]));
        JSONObject creq = new JSONObject(new String(gcm.doFinal(unb64(parts[4])), StandardCharsets.UTF_8));
        c.requests.add(creq);
        if (!"CReq".equals(creq.optString("messageType")) || !String.format("%03d", c.counter).equals(creq.optString("sdkCounterStoA"))) {
            return error(sdkTransId, "203", "Not the next CReq", creq.toString()).toString();
        }
        String[] fail = failNext;
        if (fail != null) {
            failNext = null;
            c.done = true;
            return error(sdkTransId, fail[0], fail[1], fail[2]).toString();
        }
        JSONObject cres = new JSONObject().put("messageType", "CRes").put("messageVersion", creq.optString("messageVersion"))
                .put("sdkTransID", sdkTransId).put("acsTransID", c.acsTransId)
                .put("threeDSServerTransID", creq.optString("threeDSServerTransID"))
                .put("acsCounterAtoS", String.format("%03d", c.counter++));
        String entry = creq.has("challengeHTMLDataEntry") ? creq.getString("challengeHTMLDataEntry") : creq.optString("challengeDataEntry", null);
        String status = null;
        if (creq.has("challengeCancel")) {
            status = "N";
        } else if (creq.optBoolean("oobContinue")) {
            status = "Y";
        } else if (entry != null && !"Y".equals(creq.optString("resendChallenge"))) {
            if (entry.equals(c.answer)) {
                status = "Y";
            } else if (--c.tries <= 0) {
                status = "N";
            }
        }
        if (status != null) {
            c.done = true;
            cres.put("challengeCompletionInd", "Y").put("transStatus", status);
        } else {
            cres.put("challengeCompletionInd", "N");
            for (String name : c.screen.keySet()) {
                cres.put(name, c.screen.get(name));
            }
        }
        String header = b64(new JSONObject().put("alg", "dir").put("enc", "A128GCM").put("kid", c.acsTransId).toString()
                .getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        gcm = Cipher.getInstance("AES/GCM/NoPadding");
        gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(c.toSdk, "AES"), new GCMParameterSpec(128, iv));
        gcm.updateAAD(header.getBytes(StandardCharsets.US_ASCII));
        byte[] out = gcm.doFinal(cres.toString().getBytes(StandardCharsets.UTF_8));
        int n = out.length - 16;
        return header + ".." + b64(iv) + "." + b64(Arrays.copyOf(out, n)) + "." + b64(Arrays.copyOfRange(out, n, out.length));
    }

    private static JSONObject error(String sdkTransId, String code, String description, String detail) {
        try {
            // This error has no messageVersion, errorMessageType or ACS and 3DS Server transaction
            // ids, which an EMV 3-D Secure Erro message carries.
            return new JSONObject().put("messageType", "Erro").put("sdkTransID", sdkTransId).put("errorCode", code)
                    .put("errorComponent", "A").put("errorDescription", description).put("errorDetail", detail);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] coordinate(BigInteger n) {
        byte[] raw = n.toByteArray();
        byte[] out = new byte[32];
        int len = Math.min(raw.length, 32);
        System.arraycopy(raw, raw.length - len, out, 32 - len, len);
        return out;
    }

    static String b64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    static byte[] unb64(String text) {
        return Base64.getUrlDecoder().decode(text);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
