/*
 * Shows the checkout screen: it reads a CheckoutConfig from its arguments, builds a
 * CheckoutViewModel through CheckoutViewModelFactory, and adds the view model's web view to the
 * bound container whenever that LiveData turns active. Result bundles from the view model go to
 * the parent fragment manager, keyed by the h_2 class name. onViewCreated runs in a fixed order:
 * settings are read before openPaymentDialog uses them, and the binding inflated in onCreateView
 * must exist before the observers and header setup touch it.
 */
package checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.lifecycle.ViewModelProvider;

import com.oppwa.mobile.connect.checkout.dialog.h_2;
import com.oppwa.mobile.connect.checkout.dialog.k0_2;

import databinding.CheckoutLayoutBinding;
import resources.Ids;
import resources.Layouts;
import settings.CheckoutConfig;

public class CheckoutFragment extends h_2 {

    protected CheckoutLayoutBinding binding;
    private CheckoutConfig checkoutSettings;

    public CheckoutFragment() {
        super(Layouts.checkout_activity);
    }

    private void setupViewModel() {
        // The factory receives the fragment arguments, so the view model sees the same bundle read
        // in onViewCreated.
        CheckoutViewModelFactory factory = new CheckoutViewModelFactory(requireActivity().getApplicationContext(), requireArguments());
        CheckoutViewModel checkoutViewModel = new ViewModelProvider(this, factory).get(CheckoutViewModel.class);

        // Observing with getViewLifecycleOwner() ties the observers to the view lifecycle, so they
        // stop when the view is destroyed.
        checkoutViewModel.getWebViewLiveData().observe(getViewLifecycleOwner(), this::addWebViewToContainer);
        checkoutViewModel.getResultLiveData().observe(getViewLifecycleOwner(), this::onPaymentResult);
    }

    private void addWebViewToContainer(WebView webView) {
        // The same WebView instance is emitted again each time the LiveData becomes active, and
        // addView rejects a child that already has a parent, so the view is added only while it is
        // detached.
        if (webView.getParent() == null) {
            binding.webViewContainer.addView(webView);
        }
    }

    private void openPaymentDialog() {
        if (checkoutSettings.getActivityConfiguration() != null) {
            k0_2.i(requireActivity(), checkoutSettings.getActivityConfiguration());
        }
    }

    private void onBackClicked(View view) {
        requireActivity().onBackPressed();
    }

    protected void onPaymentResult(Bundle checkoutResult) {
        if (checkoutResult != null) {
            // A listener on the parent fragment manager must register with the same class-name key
            // to receive this bundle; null results are dropped here.
            getParentFragmentManager().setFragmentResult(h_2.class.getName(), checkoutResult);
        }
    }

    private void setupPaymentSelection() {
        final Bundle arguments = requireArguments();
        // Bundle.getBoolean returns false for a missing key, so the back button is shown unless
        // the flag is explicitly set.
        if (arguments.getBoolean("isPaymentSelectionSkipped")) {
            binding.header.backButton.setVisibility(View.GONE);
        } else {
            binding.header.backButton.setVisibility(View.VISIBLE);
            binding.header.backButton.setOnClickListener(this::onBackClicked);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = CheckoutLayoutBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = requireArguments();
        checkoutSettings = arguments.getParcelable("checkoutSettings");

        setupViewModel();
        openPaymentDialog();
        o2(Ids.checkoutScreen);
        setupPaymentSelection();
    }
}
