/*
 * Binding for the payment fragment: inflate creates the views and keeps the root and the loading
 * progress bar, looked up once by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import co.aldarix.sdk.R

/** The views of layout/fragment_tamara_payment.xml. */
class FragmentTamaraPaymentBinding private constructor(val root: View, val loadingView: ProgressBar) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentTamaraPaymentBinding {
            // Both parent and attachToParent are passed through to LayoutInflater.inflate
            // unchanged.
            val root = inflater.inflate(R.layout.fragment_tamara_payment, parent, attachToParent)
            return FragmentTamaraPaymentBinding(root, root.findViewById(R.id.loading_view))
        }
    }
}
