/*
 * Builds the HTML challenge screen from the current session and returns the page's answer through
 * R. The page is loaded before the expiry check is scheduled.
 */
package app.text;

import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nsoftware.ipworks3ds.sdk.core.ClientWebChallengeListener;

import resources.Ids;
import resources.Layouts;

/**
 * The HTML challenge screen: shows the ACS's page in a WebView whose ChallengeWebViewClient loads
 * nothing else and hands the page's form submission (the sentinel URL's query) to R, which sends
 * it to the ACS as the answer.
 */
public class HtmlChallengeActivity extends ChallengeActivity implements ClientWebChallengeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TransportClient session = AppState.instance.getSession();
        // FLAG_SECURE keeps the challenge page out of screenshots and the recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(Layouts.htmlChallenge);
        ChallengeHelper.styleToolbar(getWindow(), getIntent());
        bindCancelButton(this);
        WebView web = findViewById(Ids.challengeWebView);
        web.setWebViewClient(new ChallengeWebViewClient(this));
        // Without a session core, the WebView shows an empty page instead of failing.
        String page = (session.core == null) ? "" : session.core.details.acsHtml.text();
        // Passing a null base URL means the page has no base against which to resolve relative
        // links.
        web.loadDataWithBaseURL(null, page, "text/html", AppState.utf8Charset.name(), null);
        scheduleExpiryCheck(this, session);
    }

    @Override
    public void R(String query) {
        submitAnswer(query, this);
    }
}
