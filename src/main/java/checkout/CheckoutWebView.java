/*
 * WebView that shows a checkout page and turns its final redirect into a Bundle posted to a
 * LiveData, which ends the page's navigation.
 */
package checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.MutableLiveData;

/**
 * Shows the checkout page named by "checkoutUrl" in the arguments; when the page navigates to the
 * "resultUrl" of the arguments, the parameters of that URL are posted as the result Bundle.
 */
public class CheckoutWebView extends WebView {

    private final Bundle args;

    private final MutableLiveData<Bundle> result;

    public CheckoutWebView(Context context, Bundle args, MutableLiveData<Bundle> result) {
        super(context);
        this.args = args;
        this.result = result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initialize() {
        // This is turned on before loadUrl, so the page's scripts run from the first load.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match: any URL beginning with resultUrl ends the flow. Other URLs
                // return false and load in this view. A null resultUrl makes startsWith throw.
                if (!url.startsWith(args.getString("resultUrl"))) {
                    return false;
                }
                Uri uri = Uri.parse(url);
                Bundle bundle = new Bundle();
                // Only query parameters are copied, and a repeated name keeps its first value. For
                // example, resultUrl?status=ok&id=7 posts {status=ok, id=7}.
                for (String name : uri.getQueryParameterNames()) {
                    bundle.putString(name, uri.getQueryParameter(name));
                }
                // postValue hands the Bundle to observers on the main thread later. Returning true
                // keeps the result URL from loading.
                result.postValue(bundle);
                return true;
            }
        });
        // Nothing is shown until initialize runs, because the constructor only stores args and
        // result.
        loadUrl(args.getString("checkoutUrl"));
    }
}
