/*
 * Robolectric tests of the shared service ThreeDsService.DEFAULT through initialize,
 * createTransaction, doChallenge and cleanup. Each test gets a fresh ThreeDsFixture with new keys
 * and closes it afterwards, which releases the global AppState so initialize can run again. The
 * first test covers argument checks, security scan findings and collected device data. The second
 * decrypts the device data with the directory server's private key. The third drives challenges to
 * a screen, a protocol error and a runtime error.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import acs.AcsServer;
import api.SecurityEventListener;
import api.Transaction;
import api.Warning;
import c8.a_2;
import config.ConfigSource;
import errors.AlreadyInitializedException;
import errors.InvalidInputException;
import errors.NotInitializedException;

import java.nio.charset.StandardCharsets;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ThreeDsServiceTest {
    ThreeDsFixture fixture;
    Context context;
    final ThreeDsService service = ThreeDsService.DEFAULT;

    @Before
    public void setUp() throws Exception {
        fixture = new ThreeDsFixture();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void initializeScansCollectsAndCleansUp() {
        // Every call but initialize needs a prior initialize, and none has run yet.
        assertThrows(NotInitializedException.class, service::getSDKVersion);
        // Null configuration and null context are each rejected without leaving state behind,
        // since the later initialize succeeds.
        assertThrows(InvalidInputException.class, () -> service.initialize(context, null, "en-US", null, null, null));
        assertThrows(InvalidInputException.class, () -> service.initialize(null, fixture.config, "en-US", null, null, null));

        // test-keys among the build tags makes the scan report a root finding.
        ShadowBuild.setTags("release-keys,test-keys");
        PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Gives the package a signing certificate that does not match the configured PATH value,
        // so the signature check reports tampering.
        app.signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(app.signingInfo)).setSignatures(new Signature[] {new Signature("3082")});
        fixture.config.addParam(null, ConfigSource.Keys.PATH, "00:11:22");   // not this app's certificate
        List<String> events = new ArrayList<>();
        fixture.initialize(context, (level, type) -> events.add(level + " " + type));
        // The listener gets level and type per finding, root first, then tampering.
        assertEquals(List.of("HIGH ROOT", "HIGH TAMPERED"), events);
        List<Warning> warnings = service.getWarnings();
        assertEquals(List.of(SecurityScanner.KEY_ROOT, SecurityScanner.KEY_SIGNATURE), ids(warnings));
        // Clearing the returned list leaves the service's own warnings intact: the next call still
        // returns both.
        warnings.clear();
        assertEquals(2, service.getWarnings().size());
        List<String> entries = new ArrayList<>();
        for (ReportEntry e : AppState.instance.session.entries)
            entries.add(e.data.id + "=" + new String(e.data.buffer.toByteArray(), StandardCharsets.UTF_8));
        assertTrue(entries.toString(), entries.contains("C001=Android"));
        // The signature finding is recorded with an empty value.
        assertTrue(entries.toString(), entries.contains(SecurityScanner.KEY_SIGNATURE + "="));
        assertEquals(ChallengeCore.VERSION, service.getSDKVersion());
        // A second initialize is refused while the first is active, even with a null listener.
        assertThrows(AlreadyInitializedException.class, () -> fixture.initialize(context, null));

        // Cleanup returns the service to the uninitialized state, so getWarnings throws again.
        service.cleanup(context);
        assertThrows(NotInitializedException.class, service::getWarnings);
        // no expected signature configured: no tamper finding
        ShadowBuild.setTags("release-keys");
        events.clear();
        // This later PATH value must replace 00:11:22 for the no-tamper case; with only
        // release-keys the root check stays quiet too, so no event and no warning appear.
        fixture.config.addParam(null, ConfigSource.Keys.PATH, "");
        fixture.initialize(context, (level, type) -> events.add(level + " " + type));
        assertEquals(List.of(), events);
        assertEquals(List.of(), ids(service.getWarnings()));
    }

    @Test
    public void authenticationParametersCarryEncryptedDeviceData() throws Exception {
        fixture.initialize(context, null);
        Transaction tx = service.createTransaction(ThreeDsFixture.DS, "2.2.0");
        a_2 p = tx.getAuthenticationRequestParameters();
        // The parameters are built once per transaction; the same object comes back each call.
        assertSame(p, tx.getAuthenticationRequestParameters());
        // Throws IllegalArgumentException, failing the test, if the id is not a UUID string.
        UUID.fromString(p.getSDKTransactionID());
        assertEquals(AppState.instance.session.sessionId, p.getSDKAppID());
        assertEquals(ThreeDsFixture.REFERENCE, p.getSDKReferenceNumber());
        assertEquals("2.2.0", p.getMessageVersion());
        JSONObject jwk = new JSONObject(p.getSDKEphemeralPublicKey());
        assertEquals("P-256", jwk.getString("crv"));

        // the directory server reads the device data with its private key
        String[] jwe = p.getDeviceData().split("\\.", -1);
        Base64.Decoder d = Base64.getUrlDecoder();
        assertEquals("RSA-OAEP-256", new JSONObject(new String(d.decode(jwe[0]), StandardCharsets.UTF_8)).getString("alg"));
        Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPPadding");
        // RSA-OAEP-256 needs SHA-256 for both the digest and MGF1; OAEPPadding alone defaults to
        // SHA-1 and the key would not decrypt.
        rsa.init(Cipher.DECRYPT_MODE, fixture.dsKey.getPrivate(),
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // The unwrapped content key, a 128-bit tag length and the IV from part 2 set up AES-GCM.
        gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(rsa.doFinal(d.decode(jwe[1])), "AES"), new GCMParameterSpec(128, d.decode(jwe[2])));
        // The additional authenticated data is the ASCII of the header part as sent, not its
        // decoded JSON.
        gcm.updateAAD(jwe[0].getBytes(StandardCharsets.US_ASCII));
        // Java's GCM expects the tag after the ciphertext: ciphertext through update, tag through
        // doFinal, which also verifies it.
        gcm.update(d.decode(jwe[3]));
        JSONObject data = new JSONObject(new String(gcm.doFinal(d.decode(jwe[4])), StandardCharsets.UTF_8));
        assertEquals("Android", data.getJSONObject("DD").getString("C001"));
        // C014 carries the SDK app id, which the earlier check tied to the session id.
        assertEquals(p.getSDKAppID(), data.getJSONObject("DD").getString("C014"));
    }

    @Test
    public void doChallengeStartsTheScreenOrReportsErrors() throws Exception {
        fixture.initialize(context, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ThreeDsFixture.Receiver receiver = new ThreeDsFixture.Receiver();
        Transaction tx = service.createTransaction(ThreeDsFixture.DS, "2.2.0");
        // Empty challenge parameters throw at once instead of sending an event to the receiver.
        assertThrows(f8.a_2.class, () -> tx.doChallenge(activity, ThreeDsFixture.parameters("", ""), receiver, 4));

        AcsServer.Challenge challenge = new AcsServer.Challenge(new JSONObject().put("acsUiType", "01")
                .put("challengeInfoHeader", "Enter the code"), "1234", 3);
        Intent screen = fixture.start(activity, tx, challenge, receiver);
        assertNotNull(screen);
        assertEquals(NativeChallengeActivity.class.getName(), screen.getComponent().getClassName());
        // The ACS received exactly one challenge request, carrying this transaction's SDK id.
        assertEquals(1, challenge.requests.size());
        assertEquals(tx.getAuthenticationRequestParameters().getSDKTransactionID(), challenge.requests.get(0).getString("sdkTransID"));
        assertEquals("Enter the code", AppState.instance.session.core.details.infoHeader.text());
        ProgressDialog progress = tx.getProgressView(activity);
        assertTrue(progress instanceof WaitDialog);
        // The progress view is a WaitDialog that is not yet showing.
        assertFalse(progress.isShowing());
        tx.close();

        // an error message of the ACS reaches the receiver as a protocol error
        Transaction tx2 = service.createTransaction(ThreeDsFixture.DS, "2.2.0");
        // The next ACS answer is an error message with code 305, so no screen starts and
        // awaitScreen returns null.
        fixture.acs.failNext("305", "Transaction data not valid", "acsTransID");
        assertNull(fixture.start(activity, tx2, new AcsServer.Challenge(new JSONObject(), "1", 1), receiver));
        // take waits for the event and removes it, leaving the shared receiver's queue empty for
        // the next case.
        assertEquals("protocol 305", receiver.events.take());

        // signed content that does not verify: a runtime error
        Transaction tx3 = service.createTransaction(ThreeDsFixture.DS, "2.2.0");
        a_2 p = tx3.getAuthenticationRequestParameters();
        AcsServer.Challenge other = new AcsServer.Challenge(new JSONObject(), "1", 1);
        String signed = fixture.acs.start(p.getSDKTransactionID(), p.getSDKEphemeralPublicKey(), p.getSDKReferenceNumber(), other);
        // The last four characters of the signed content are replaced with "AAAA", keeping its
        // length but not its content.
        tx3.doChallenge(activity, ThreeDsFixture.parameters(other.acsTransId, signed.substring(0, signed.length() - 4) + "AAAA"), receiver, 5);
        assertNull(ThreeDsFixture.awaitScreen(activity, receiver));
        // This failure arrives as a runtime error with code 2, and no screen starts.
        assertEquals("runtime 2", receiver.events.take());

        // Cleanup runs while tx3 is still open; closing tx3 afterwards must not throw.
        service.cleanup(context);
        tx3.close();
    }

    /**
     * Keeps list order, so the assertions also check the order of findings.
     */
    static List<String> ids(List<Warning> warnings) {
        List<String> ids = new ArrayList<>();
        for (Warning w : warnings)
            ids.add(w.getId());
        return ids;
    }
}
