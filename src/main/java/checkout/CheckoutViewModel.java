/*
 * Holds checkout state across configuration changes: a LiveData of result Bundles and a
 * WebViewLiveData that wraps one web view for the view model's lifetime.
 */
package checkout;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class CheckoutViewModel extends ViewModel {

    private final MutableLiveData<Bundle> resultLiveData;

    private final WebViewLiveData webViewLiveData;

    public CheckoutViewModel(Context context, Bundle arguments) {
        this.resultLiveData = new MutableLiveData<>();
        // The web view wrapper receives the very result LiveData the fragment observes.
        webViewLiveData = new WebViewLiveData(context, arguments, resultLiveData);
    }

    public MutableLiveData<Bundle> getResultLiveData() {
        return resultLiveData;
    }

    public WebViewLiveData getWebViewLiveData() {
        return webViewLiveData;
    }
}
