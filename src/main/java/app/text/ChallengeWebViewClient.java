/*
 * Confines a WebView challenge page. Every navigation is cancelled. A navigation whose scheme,
 * host and path match passes its query string to the listener, and any other navigation is logged.
 * Resource loads from both interception overloads get an empty response from buildResponse, which
 * logs URLs that are neither the target nor the root path.
 */
package app.text;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nsoftware.ipworks3ds.sdk.core.ClientWebChallengeListener;

import java.io.ByteArrayInputStream;

public class ChallengeWebViewClient extends WebViewClient {
    public ClientWebChallengeListener listener;

    public ChallengeWebViewClient(ClientWebChallengeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return buildResponse(request.getUrl());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null URL string returns null, which under the WebViewClient contract lets the WebView
        // load the request itself.
        return (url == null) ? null : buildResponse(Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.length() != 0) {
            Uri uri = Uri.parse(url);
            if (isTargetHost(uri)) {
                String query = uri.getQuery();
                // An absent or empty query is dropped without calling the listener.
                if (query != null && query.length() > 0)
                    listener.R(query);
            } else {
                AppState.instance.logDebug(ChallengeHelper.keyInts(160, 34, 63) + url);
            }
        }
        // Returning true for every URL, including null or empty ones, keeps the WebView from
        // navigating on its own.
        return true;
    }

    public boolean isTargetHost(Uri uri) {
        // All three parts are compared ignoring case, and a null host, scheme or path never
        // matches.
        return (ChallengeHelper.keyInts(127, 6, 120).equalsIgnoreCase(uri.getHost())
                && ChallengeHelper.keyInts(133, 5, 20).equalsIgnoreCase(uri.getScheme())
                && ChallengeHelper.keyInts(138, 10, 119).equalsIgnoreCase(uri.getPath()));
    }

    public final boolean isRootPath(Uri uri) {
        // A missing path counts as the root.
        return (uri.getPath() == null || uri.getPath().equals(ChallengeHelper.keyInts(148, 12, 104)));
    }

    // Every request is answered with an empty body so the WebView loads nothing itself.
    public final WebResourceResponse buildResponse(Uri uri) {
        if (!isTargetHost(uri) && !isRootPath(uri))
            AppState.instance.logDebug(ChallengeHelper.keyInts(69, 34, 93) + uri.toString());
        return new WebResourceResponse(
                ChallengeHelper.keyInts(103, 24, 107),
                AppState.utf8Charset.toString(),
                new ByteArrayInputStream(new byte[0]));
    }
}
