/*
 * Builds CheckoutViewModel with a context and argument bundle, which a no-argument factory cannot
 * supply.
 */
package checkout;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

class CheckoutViewModelFactory implements ViewModelProvider.Factory {

    private final Context context;

    private final Bundle bundle;

    public CheckoutViewModelFactory(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // The cast is unchecked, so callers must ask for CheckoutViewModel.class, as
        // CheckoutFragment does.
        return (T) new CheckoutViewModel(context, bundle);
    }
}
