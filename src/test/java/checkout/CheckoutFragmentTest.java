/*
 * Drives CheckoutFragment in Robolectric activities against a local CheckoutPageServer. args
 * supplies the server's checkout and result URLs, and open commits the fragment and idles so its
 * binding exists. The first test checks that the WebView survives activity recreation and that the
 * result URL posts a fragment result keyed by h_2's class name. The second checks the back button
 * against the skip flag and back-stack popping.
 */
package checkout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.oppwa.mobile.connect.checkout.dialog.h_2;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import settings.CheckoutConfig;

@RunWith(RobolectricTestRunner.class)
public class CheckoutFragmentTest {

    private static Bundle args(CheckoutPageServer server, boolean selectionSkipped) {
        Bundle args = new Bundle();
        args.putParcelable("checkoutSettings", new CheckoutConfig(null));
        args.putBoolean("isPaymentSelectionSkipped", selectionSkipped);
        // The id in this query is what the delivered result must later carry as checkoutId.
        args.putString("checkoutUrl", server.url("/checkout?id=42"));
        args.putString("resultUrl", server.url("/result"));
        return args;
    }

    /** Adds the fragment the way an app does, on the back stack over its activity's content. */
    private static CheckoutFragment open(AppCompatActivity activity, Bundle args, String tag) {
        CheckoutFragment fragment = new CheckoutFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
        // commit only schedules the transaction; idling runs it so the fragment's view and binding
        // exist when open returns.
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void showsTheCheckoutPageAndHandsItsResultToTheParent() throws Exception {
        try (CheckoutPageServer server = new CheckoutPageServer()) {
            ActivityController<AppCompatActivity> controller =
                Robolectric.buildActivity(AppCompatActivity.class).setup();
            CheckoutFragment fragment = open(controller.get(), args(server, false), "checkout");
            WebView webView = (WebView) fragment.binding.webViewContainer.getChildAt(0);

            // Recreation rebuilds the activity and restores the fragment by tag. The assertion
            // below requires the very same WebView object to be reattached, so page state
            // survives.
            controller.recreate();
            shadowOf(getMainLooper()).idle();
            AppCompatActivity activity = controller.get();
            CheckoutFragment recreated =
                (CheckoutFragment) activity.getSupportFragmentManager().findFragmentByTag("checkout");
            assertSame(webView, recreated.binding.webViewContainer.getChildAt(0));

            // Robolectric's web view runs no page script: fetch the page and follow its navigation by hand.
            String pageUrl = shadowOf(webView).getLastLoadedUrl();
            assertEquals(server.url("/checkout?id=42"), pageUrl);
            String page = new String(new URL(pageUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // The page is expected to navigate with location.replace("…"). The captured target may
            // be relative, hence the resolve against the page URL.
            Matcher next = Pattern.compile("location\\.replace\\(\"([^\"]+)\"\\)").matcher(page);
            assertTrue(next.find());
            String resultUrl = URI.create(pageUrl).resolve(next.group(1)).toString();

            Bundle[] delivered = new Bundle[1];
            // The listener is keyed by h_2's class name and tied to the activity's lifecycle, so
            // the activity must be started for delivery.
            activity.getSupportFragmentManager().setFragmentResultListener(
                h_2.class.getName(), activity, (key, result) -> delivered[0] = result);
            // true means the client intercepts the result URL instead of loading it. The result is
            // posted, so the looper must idle before delivered is read.
            assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, resultUrl));
            shadowOf(getMainLooper()).idle();
            assertEquals("42", delivered[0].getString("checkoutId"));
        }
    }

    @Test
    public void backButtonFollowsTheSkipFlagAndGoesBack() throws Exception {
        try (CheckoutPageServer server = new CheckoutPageServer()) {
            AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            CheckoutFragment skipped = open(activity, args(server, true), "skipped");
            // A true isPaymentSelectionSkipped gives GONE here; false gives VISIBLE below.
            assertEquals(View.GONE, skipped.binding.header.backButton.getVisibility());

            CheckoutFragment shown = open(activity, args(server, false), "shown");
            assertEquals(View.VISIBLE, shown.binding.header.backButton.getVisibility());
            // The click pops only the top back-stack entry, so the fragment beneath stays added.
            shown.binding.header.backButton.performClick();
            shadowOf(getMainLooper()).idle();
            assertFalse(shown.isAdded());
            assertTrue(skipped.isAdded());
        }
    }
}
