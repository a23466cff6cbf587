/*
 * Sets up the 3-D Secure service for a test and drives one challenge to its first visible result.
 * The constructor makes fresh keys and gives the EC private key to the AcsServer. It registers
 * both public keys under DS in a Configuration that tests may still change before initialize hands
 * it to AppState.instance. start has the ACS sign content for the transaction's parameters and
 * calls doChallenge; awaitScreen then pumps the main looper until an activity starts or the
 * Receiver gets an event. close releases the ACS and the global AppState so the next test can
 * initialize again.
 */
package app.text;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import acs.AcsServer;
import api.Configuration;
import api.SecurityEventListener;
import api.Transaction;
import c8.a_2;
import c8.b_2;
import c8.c_2;
import config.ConfigSource;
import error.ErrorHolder;
import error.ErrorInfo;
import error.Response;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test set-up for the 3-D Secure service: a directory server's keys (RSA encryption key, EC key
 * that signs its ACSs' content), the stand-in ACS, and the configuration naming them.
 */
public class ThreeDsFixture implements AutoCloseable {
    public static final String DS = "A000000003";
    public static final String REFERENCE = "3DS_TEST_SDK_REF";

    public final KeyPair dsKey;
    public final KeyPair signer;
    public final AcsServer acs;
    public final Configuration config = new Configuration();

    public ThreeDsFixture() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        dsKey = rsa.generateKeyPair();
        KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
        ec.initialize(new ECGenParameterSpec("secp256r1"));
        signer = ec.generateKeyPair();
        acs = new AcsServer(signer.getPrivate());
        Base64.Encoder b64 = Base64.getEncoder();
        // Standard Base64 of the X.509 encoding: MAP_ONE holds the RSA key, MAP_TWO the EC key,
        // both under the id DS.
        config.addMap(ConfigSource.Keys.MAP_ONE, Map.of(DS, b64.encodeToString(dsKey.getPublic().getEncoded())));
        config.addMap(ConfigSource.Keys.MAP_TWO, Map.of(DS, b64.encodeToString(signer.getPublic().getEncoded())));
        config.addParam(null, ConfigSource.Keys.NAME, REFERENCE);
    }

    public void initialize(Context context, SecurityEventListener listener) {
        AppState.instance.initialize(context, config, "en-US", null, null, listener);
    }

    /** The challenge parameters the 3DS server would hand on: ACS transaction id and signed content. */
    public static b_2 parameters(String acsTransId, String signedContent) {
        // Only d and e carry data; the other three return the empty string.
        return new b_2() {
            public String a() { return ""; }
            public String b() { return ""; }
            public String c() { return ""; }
            public String d() { return acsTransId; }
            public String e() { return signedContent; }
        };
    }

    /**
     * Registers the challenge with the ACS for this transaction and starts it with doChallenge;
     * returns the Intent of the first challenge screen, or null when the receiver got an event instead.
     */
    public Intent start(Activity activity, Transaction tx, AcsServer.Challenge challenge, Receiver receiver) throws Exception {
        a_2 p = tx.getAuthenticationRequestParameters();
        // The signed content is tied to this transaction's SDK id, ephemeral key and reference
        // number, so it must come from the transaction that doChallenge runs on.
        String signed = acs.start(p.getSDKTransactionID(), p.getSDKEphemeralPublicKey(), p.getSDKReferenceNumber(), challenge);
        tx.doChallenge(activity, parameters(challenge.acsTransId, signed), receiver, 5);
        return awaitScreen(activity, receiver);
    }

    /** Runs the main looper until a screen is started or the receiver has an event. */
    public static Intent awaitScreen(Activity activity, Receiver receiver) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Idling runs tasks posted to the main thread; the sleep gives other threads time to
            // post theirs, about ten seconds in all before failing.
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity removes what it returns, so a later call sees only newer
            // starts.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || !receiver.events.isEmpty()) {
                // Null means an event arrived and no activity was started.
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no challenge screen and no receiver event");
    }

    @Override
    public void close() {
        acs.close();
        // AppState.instance is shared by all tests; cleanup runs only if this test initialized it.
        if (AppState.instance.initialized) {
            AppState.instance.cleanup(AppState.instance.appContext);
        }
    }

    /** Records the receiver's events: "completed <status>", "cancelled", "timedout", "protocol <code>", "runtime <code>". */
    public static class Receiver implements c_2 {
        /**
         * A blocking queue lets a test take() an event added from another thread, waiting until it
         * arrives.
         */
        public final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

        public void cancelled() { events.add("cancelled"); }
        public void completed(Response r) { events.add("completed " + r.getTransactionStatus()); }
        public void protocolError(ErrorHolder e) { events.add("protocol " + e.getErrorMessage().getErrorCode()); }
        public void runtimeError(ErrorInfo e) { events.add("runtime " + e.getErrorCode()); }
        public void timedout() { events.add("timedout"); }
    }
}
