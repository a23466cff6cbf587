/*
 * Robolectric tests that drive the payment challenge screens end to end against the fixture's ACS
 * server. Each test initializes AppState and creates a transaction, then fixture.start gives the
 * Intent of the first screen, which open builds into a live activity. Interaction goes through
 * click, which runs the main looper until either the next screen's Intent appears or the receiver
 * records an outcome. Assertions read the requests the scripted challenge recorded and the events
 * taken from the receiver. In those requests, index 0 is the one that brought up the first screen,
 * and each user action adds the next.
 */
package app.text;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import acs.AcsServer;
import api.Transaction;
import com.nsoftware.ipworks3ds.sdk.core.SDKToolbarLayout;
import com.sun.net.httpserver.HttpServer;
import customization.ButtonConfig;
import customization.ChallengeField;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import resources.Ids;

@RunWith(RobolectricTestRunner.class)
public class ChallengeScreensTest {
    /**
     * Replaced mid-test when a second challenge needs a fresh server; tearDown closes whichever
     * one is current.
     */
    ThreeDsFixture fixture;
    Activity host;
    /**
     * One receiver serves every challenge in a test, so its events are taken in order, one per
     * finished challenge.
     */
    final ThreeDsFixture.Receiver receiver = new ThreeDsFixture.Receiver();

    @Before
    public void setUp() throws Exception {
        fixture = new ThreeDsFixture();
        // Plain activity that the challenge is launched from.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    /** Initializes the service, starts a challenge with these screen fields and opens its first screen. */
    <T extends ChallengeActivity> T start(AcsServer.Challenge challenge, ChallengeField custom, Class<T> screen) throws Exception {
        AppState.instance.initialize(RuntimeEnvironment.getApplication(), fixture.config, "en-US", custom, null, null);
        Transaction tx = AppState.instance.createTransaction(ThreeDsFixture.DS, "2.2.0");
        return open(fixture.start(host, tx, challenge, receiver), screen);
    }

    static <T extends ChallengeActivity> T open(Intent intent, Class<T> screen) {
        // buildActivity below would create screen whatever the Intent names, so this assertion is
        // what checks that the app chose that screen class.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * fields alternate key and value, so ("challengeInfoLabel", "Code") adds one field and an odd
     * count throws. answer is the entry that, in these tests, completes the challenge.
     */
    static AcsServer.Challenge challenge(String uiType, String answer, Object... fields) throws Exception {
        JSONObject screen = new JSONObject().put("acsUiType", uiType);
        for (int i = 0; i < fields.length; i += 2) {
            screen.put((String) fields[i], fields[i + 1]);
        }
        return new AcsServer.Challenge(screen, answer, 3);
    }

    /** Clicks the view and runs the main looper until the next screen starts (its Intent) or the receiver hears (null). */
    Intent click(Activity screen, int id) throws Exception {
        // performClick returns true only when a click listener is set, so this also checks that
        // the view is wired.
        assertTrue(screen.findViewById(id).performClick());
        return ThreeDsFixture.awaitScreen(screen, receiver);
    }

    static String text(Activity screen, int id) {
        // Buttons are TextViews too, so this reads button labels as well.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The answer field is taken as the first child of the answer layout.
     */
    static void enter(Activity screen, String code) {
        ((EditText) ((LinearLayout) screen.findViewById(Ids.answerLayout)).getChildAt(0)).setText(code);
    }

    @Test
    public void textChallengeTakesTriesUntilTheRightCode() throws Exception {
        AcsServer.Challenge challenge = challenge("01", "1234", "challengeInfoHeader", "Enter the code",
                "challengeInfoText", "We sent a code", "challengeInfoLabel", "Code", "submitAuthenticationLabel", "Verify");
        NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
        assertEquals("Enter the code", text(screen, Ids.headerText));
        assertEquals("We sent a code", text(screen, Ids.infoText));
        assertEquals("Code", text(screen, Ids.labelText));
        assertEquals("Verify", text(screen, Ids.submitButton));
        // The reply has no resendInformationLabel, so no resend button is made.
        assertNull(screen.findViewById(Ids.resendButton));

        enter(screen, "0000");
        NativeChallengeActivity next = open(click(screen, Ids.submitButton), NativeChallengeActivity.class);
        // A wrong code still reaches the ACS as request 1 and brings a fresh screen of the same
        // kind, while the old one finishes.
        assertEquals("0000", challenge.requests.get(1).getString("challengeDataEntry"));
        assertTrue(screen.isFinishing());
        assertEquals("Enter the code", text(next, Ids.headerText));

        // An empty entry is sent as an empty string, not left out.
        enter(next, "");
        NativeChallengeActivity last = open(click(next, Ids.submitButton), NativeChallengeActivity.class);
        assertEquals("", challenge.requests.get(2).getString("challengeDataEntry"));

        enter(last, "1234");
        // The right code ends the challenge, so no next screen opens and click returns null.
        assertNull(click(last, Ids.submitButton));
        assertEquals("completed Y", receiver.events.take());
        assertTrue(last.isFinishing());
    }

    @Test
    public void selectChallengesSendTheChosenKeys() throws Exception {
        JSONArray options = new JSONArray().put(new JSONObject().put("sms", "Text message"))
                .put(new JSONObject().put("mail", "E-mail")).put(new JSONObject().put("call", "Phone call"));
        AcsServer.Challenge single = challenge("02", "mail", "challengeSelectInfo", options);
        NativeChallengeActivity screen = start(single, null, NativeChallengeActivity.class);
        // Options take ids from idBase by their index in the reply, so idBase + 1 is the second
        // option, mail.
        RadioButton mail = screen.findViewById(ChallengeActivity.idBase + 1);
        assertEquals("E-mail", mail.getText().toString());
        mail.setChecked(true);
        assertNull(click(screen, Ids.submitButton));
        assertEquals("mail", single.requests.get(1).getString("challengeDataEntry"));
        assertEquals("completed Y", receiver.events.take());
        // The single-select challenge is over, so its fixture is closed and a new one made for the
        // multi-select challenge.
        fixture.close();

        fixture = new ThreeDsFixture();
        AcsServer.Challenge multi = challenge("03", "sms,call", "challengeSelectInfo", options);
        screen = start(multi, null, NativeChallengeActivity.class);
        LinearLayout boxes = screen.findViewById(Ids.answerLayout);
        // CheckBoxes follow the option order: 0 sms, 1 mail, 2 call.
        assertEquals("Phone call", ((CheckBox) boxes.getChildAt(2)).getText().toString());
        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        ((CheckBox) boxes.getChildAt(2)).setChecked(true);
        assertNull(click(screen, Ids.submitButton));
        // Chosen keys are joined with commas in option order.
        assertEquals("sms,call", multi.requests.get(1).getString("challengeDataEntry"));
        assertEquals("completed Y", receiver.events.take());
    }

    @Test
    public void outOfBandContinueGetsTheResult() throws Exception {
        AcsServer.Challenge challenge = challenge("04", null, "challengeInfoText", "Approve in your bank app",
                "challengeInfoTextIndicator", "Y", "challengeAddInfo", "Come back when you have approved", "oobContinueLabel", "Continue");
        NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
        // On this screen the info text shows challengeAddInfo in place of challengeInfoText.
        assertEquals("Come back when you have approved", text(screen, Ids.infoText));
        // The indicator alone brings no info image view.
        assertNull(screen.findViewById(Ids.infoImage));
        assertEquals("Continue", text(screen, Ids.submitButton));
        // Nothing is typed; the press sends oobContinue true instead of a data entry.
        assertNull(click(screen, Ids.submitButton));
        assertTrue(challenge.requests.get(1).getBoolean("oobContinue"));
        assertEquals("completed Y", receiver.events.take());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void htmlChallengeSendsTheFormSubmission() throws Exception {
        String page = "<html><body><form action=\"about:blank\"><input name=\"otp\"></form></body></html>";
        // acsHTML is URL-safe Base64 without padding; the screen must decode it and load exactly
        // the page text.
        AcsServer.Challenge challenge = challenge("05", "otp=1234",
                "acsHTML", Base64.getUrlEncoder().withoutPadding().encodeToString(page.getBytes(StandardCharsets.UTF_8)));
        HtmlChallengeActivity screen = start(challenge, null, HtmlChallengeActivity.class);
        WebView web = screen.findViewById(Ids.challengeWebView);
        assertEquals(page, shadowOf(web).getLastLoadDataWithBaseURL().data);
        ChallengeWebViewClient client = (ChallengeWebViewClient) shadowOf(web).getWebViewClient();
        // Outside resources get an empty body instead of being fetched.
        assertEquals(0, client.shouldInterceptRequest(web, "https://issuer.example/logo.png").getData().available());
        // true keeps the WebView from navigating away.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://issuer.example/elsewhere"));

        screen.R("otp=1234");   // what the client hands on when the form goes to the sentinel URL
        // There was no click, so the looper is run directly until the receiver hears.
        assertNull(ThreeDsFixture.awaitScreen(screen, receiver));
        assertEquals("otp=1234", challenge.requests.get(1).getString("challengeHTMLDataEntry"));
        assertEquals("completed Y", receiver.events.take());
    }

    @Test
    public void resendAsksForANewCode() throws Exception {
        AcsServer.Challenge challenge = challenge("01", "1234", "resendInformationLabel", "Send a new code");
        NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
        assertEquals("Send a new code", text(screen, Ids.resendButton));
        NativeChallengeActivity next = open(click(screen, Ids.resendButton), NativeChallengeActivity.class);
        assertEquals("Y", challenge.requests.get(1).getString("resendChallenge"));
        // A resend carries resendChallenge Y and no data entry.
        assertFalse(challenge.requests.get(1).has("challengeDataEntry"));
        assertEquals("Send a new code", text(next, Ids.resendButton));
        assertEquals(3, challenge.tries);
    }

    @Test
    public void cancelFromTheToolbarOrBack() throws Exception {
        AcsServer.Challenge challenge = challenge("01", "1234");
        NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
        // The toolbar's cancel button is reached through a static accessor on SDKToolbarLayout.
        assertTrue(SDKToolbarLayout.getCancelButton().performClick());
        assertNull(ThreeDsFixture.awaitScreen(screen, receiver));
        // Both cancel routes send the same challengeCancel value, 01.
        assertEquals("01", challenge.requests.get(1).getString("challengeCancel"));
        assertEquals("cancelled", receiver.events.take());
        assertTrue(screen.isFinishing());
        fixture.close();

        // The second half repeats the cancel through the back key, on a fresh server.
        fixture = new ThreeDsFixture();
        challenge = challenge("01", "1234");
        screen = start(challenge, null, NativeChallengeActivity.class);
        screen.onBackPressed();
        assertNull(ThreeDsFixture.awaitScreen(screen, receiver));
        assertEquals("01", challenge.requests.get(1).getString("challengeCancel"));
        assertEquals("cancelled", receiver.events.take());
    }

    @Test
    public void expiryEndsTheChallengeAsTimedOut() throws Exception {
        AppState.instance.initialize(RuntimeEnvironment.getApplication(), fixture.config, "en-US", null, null, null);
        Transaction tx = AppState.instance.createTransaction(ThreeDsFixture.DS, "2.2.0");
        AcsServer.Challenge challenge = challenge("01", "1234");
        // Built here rather than through start, so the test holds the controller and can pause and
        // resume the screen.
        ActivityController<NativeChallengeActivity> controller =
                Robolectric.buildActivity(NativeChallengeActivity.class, fixture.start(host, tx, challenge, receiver)).setup();
        NativeChallengeActivity screen = controller.get();
        // the five minutes run out while the app is away; back on screen the ACS answers that the time is up
        controller.pause().resume();
        // Pausing and resuming before time runs out sends nothing: only the opening request
        // exists.
        assertEquals(1, challenge.requests.size());
        // Just past five minutes on Robolectric's clock.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusSeconds(1));
        // The ACS answers the next request it gets with this error.
        fixture.acs.failNext("402", "Transaction timed out", "challenge");
        controller.pause().resume();
        assertNull(ThreeDsFixture.awaitScreen(screen, receiver));
        // The request sent on return carries challengeCancel 01, yet the outcome is timedout, not
        // cancelled.
        assertEquals("01", challenge.requests.get(1).getString("challengeCancel"));
        assertEquals("timedout", receiver.events.take());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void waitDialogHandlerOutlivesItsScreen() throws Exception {
        NativeChallengeActivity screen = start(challenge("01", "1234"), null, NativeChallengeActivity.class);
        ChallengeActivity.ActivityHandler handler = (ChallengeActivity.ActivityHandler) screen.handler;
        // Clears the reference the handler keeps to its screen.
        handler.activityRef.clear();   // the screen has been collected
        // The test passes only if handling a message with no screen left throws nothing.
        handler.handleMessage(android.os.Message.obtain());
    }

    @Test
    public void logosComeFromTheirServer() throws Exception {
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // Loopback server on a free port (0) that answers every path with the same 40 by 20 PNG.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String base = "http://127.0.0.1:" + images.getAddress().getPort();
            AcsServer.Challenge challenge = challenge("01", "1234", "issuerImage", new JSONObject().put("medium", base + "/issuer.png"),
                    "psImage", new JSONObject().put("medium", base + "/scheme.png"));
            NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
            ImageView issuer = screen.findViewById(Ids.primaryLogo);
            ImageView scheme = screen.findViewById(Ids.secondaryLogo);
            // Logos arrive after start returns, so the looper runs every 10 ms, for at most 1000
            // rounds (about ten seconds), until both image views have drawables.
            for (int i = 0; i < 1000 && (issuer.getDrawable() == null || scheme.getDrawable() == null); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            Bitmap logo = ((BitmapDrawable) issuer.getDrawable()).getBitmap();
            // A size of 40 by 20 shows the drawable is the served image, decoded.
            assertEquals(40, logo.getWidth());
            assertEquals(20, logo.getHeight());
            assertNotNull(((BitmapDrawable) scheme.getDrawable()).getBitmap());
            // The cache is keyed by the full image URL.
            assertTrue(ChallengeActivity.bitmapCache.containsKey(base + "/scheme.png"));
        } finally {
            // Stops at once, whether the test passed or failed.
            images.stop(0);
        }
    }

    @Test
    public void moreInfoAndWhitelistShownAsTheReplySays() throws Exception {
        AcsServer.Challenge challenge = challenge("01", "1234", "whyInfoLabel", "Why this?", "whyInfoText", "To protect you",
                "expandInfoLabel", "Need help?", "expandInfoText", "Call your bank", "whitelistingInfoText", "Trust this shop");
        NativeChallengeActivity screen = start(challenge, null, NativeChallengeActivity.class);
        assertEquals("Why this?", text(screen, Ids.whyInfoLabel));
        assertEquals("Need help?", text(screen, Ids.expandableInfoLabel));
        TextView help = screen.findViewById(Ids.expandableInfoText);
        assertEquals("Call your bank", help.getText().toString());
        // The expandable text starts hidden, and each click on its label toggles it.
        assertEquals(View.GONE, help.getVisibility());
        screen.findViewById(Ids.expandableInfoLabel).performClick();
        assertEquals(View.VISIBLE, help.getVisibility());
        screen.findViewById(Ids.expandableInfoLabel).performClick();
        assertEquals(View.GONE, help.getVisibility());

        CheckBox trust = screen.findViewById(Ids.whitelistCheck);
        assertEquals("Trust this shop", trust.getText().toString());
        trust.setChecked(true);
        enter(screen, "1234");
        assertNull(click(screen, Ids.submitButton));
        // A checked whitelist box sends whitelistingDataEntry Y along with the code.
        assertEquals("Y", challenge.requests.get(1).getString("whitelistingDataEntry"));
        assertEquals("completed Y", receiver.events.take());
    }

    @Test
    public void uiCustomisationIsApplied() throws Exception {
        ChallengeField custom = new ChallengeField();
        custom.setBackgroundColor("#FFEEDD");
        custom.getInfo().setColor(ChallengeField.BackgroundType.INFO_HEADER, "#112233");
        custom.getInfo().setTextSize(ChallengeField.BackgroundType.INFO_HEADER, 24);
        custom.getInfo().setTextSize(15);
        // As the assertions below show, ButtonConfig's first argument is the label, the second the
        // text colour and the third the background.
        custom.setButtonConfig(ChallengeField.ActionRole.SUBMIT, new ButtonConfig(null, "#FFFFFF", "#008800", 18));
        custom.setButtonConfig(ChallengeField.ActionRole.CANCEL, new ButtonConfig("Stop", null, null, null));
        custom.setToolbar(new ButtonConfig("Secure payment", "#FFFFFF", "#000080", null));
        AppState.instance.initialize(RuntimeEnvironment.getApplication(), fixture.config, "en-US", custom, null, null);
        Transaction tx = AppState.instance.createTransaction(ThreeDsFixture.DS, "2.2.0");
        Intent intent = fixture.start(host, tx, challenge("01", "1234", "challengeInfoHeader", "Enter the code",
                "challengeInfoText", "We sent a code"), receiver);
        // the screen gets the customisation as it would from another process: through a Parcel
        Parcel parcel = Parcel.obtain();
        // Writes the Intent, extras included, into a Parcel, as passing it to another process
        // would.
        intent.writeToParcel(parcel, 0);
        // Rewinds to the start; without this, the read would begin after the written data.
        parcel.setDataPosition(0);
        NativeChallengeActivity screen = open(Intent.CREATOR.createFromParcel(parcel), NativeChallengeActivity.class);
        // Recycled only after the screen has been built from the copy.
        parcel.recycle();

        assertEquals(Color.parseColor("#FFEEDD"), ((ColorDrawable) screen.findViewById(Ids.contentRoot).getBackground()).getColor());
        TextView header = screen.findViewById(Ids.headerText);
        assertEquals(Color.parseColor("#112233"), header.getCurrentTextColor());
        // Sizes were given in sp, so the pixel size is the sp value times scaledDensity; for
        // example, 24 sp at density 2 gives 48 px.
        float sp = screen.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(24 * sp, header.getTextSize(), 0.01);
        assertEquals(15 * sp, ((TextView) screen.findViewById(Ids.infoText)).getTextSize(), 0.01);
        Button submit = screen.findViewById(Ids.submitButton);
        assertEquals(Color.WHITE, submit.getCurrentTextColor());
        assertEquals(Color.parseColor("#008800"), ((ColorDrawable) submit.getBackground()).getColor());
        SDKToolbarLayout toolbar = screen.findViewById(Ids.challengeToolbar);
        assertEquals("Secure payment", toolbar.title.getText().toString());
        assertEquals(Color.parseColor("#000080"), ((ColorDrawable) toolbar.getBackground()).getColor());
        // The cancel label comes from the CANCEL ButtonConfig.
        assertEquals("Stop", toolbar.cancelButton.getText().toString());
    }
}
