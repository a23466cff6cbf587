/*
 * Hand-written view binding: inflate builds the checkout layout, and the constructor looks up its
 * views once and keeps them in fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import co.aldarix.sdk.R;
import resources.Layouts;

/** View binding of the checkout layout (checkout_activity.xml). */
public final class CheckoutLayoutBinding {

    private final View root;

    public final FrameLayout webViewContainer;

    public final Header header;

    private CheckoutLayoutBinding(View root) {
        this.root = root;
        // findViewById returns null when the layout lacks the id, so the field would be null with
        // no error here.
        this.webViewContainer = root.findViewById(R.id.webViewContainer);
        // Header searches only inside the header view, so backButton must sit under R.id.header.
        this.header = new Header(root.findViewById(R.id.header));
    }

    public static CheckoutLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false and adds the view itself, so parent may be null
        // only when attachToParent is false.
        View root = inflater.inflate(Layouts.checkout_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CheckoutLayoutBinding(root);
    }

    public View getRoot() {
        return root;
    }

    /** The header bar with its back button. */
    public static final class Header {

        public final ImageButton backButton;

        Header(View header) {
            this.backButton = header.findViewById(R.id.backButton);
        }
    }
}
