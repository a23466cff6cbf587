/*
 * Keeps one initialized CheckoutWebView for the view model's lifetime. It emits that view whenever
 * an observer becomes active and removes it from its parent when none remain active, so a
 * recreated fragment can attach it to a new container.
 */
package checkout;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

class WebViewLiveData extends LiveData<CheckoutWebView> {

    private final CheckoutWebView webView;

    public WebViewLiveData(Context context, Bundle args, MutableLiveData<Bundle> resultLiveData) {
        webView = new CheckoutWebView(context, args, resultLiveData);
        webView.initialize();
    }

    @Override
    protected void onActive() {
        super.onActive();
        this.setValue(webView);
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (webView.getParent() instanceof ViewGroup)
            ((ViewGroup) webView.getParent()).removeView(webView);
    }
}
