/*
 * Drives a checkout from the "payment_status" argument. That argument either ends the host
 * activity at once with a cancel, error or success result, or starts creating a checkout session
 * for the "order" argument. onCreate removes the status key from the fragment's own arguments, so
 * a recreated fragment takes no status action, and createCheckoutSession is also skipped when
 * state is being restored. After the status branch, onCreate observes the activity-scoped
 * PaymentViewModel's checkoutSessionResult. Its handler shows the loading view, or on success or
 * error sets the activity result and finishes.
 */
package co.aldarix.sdk.ui

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import co.aldarix.sdk.SdkState
import databinding.FragmentTamaraPaymentBinding
import errors.ErrorMessage
import logging.Logger
import model.Order
import response.CheckoutSession
import app.task.ResponseStatus
import state.Resource
import state.Status
import types.PaymentStatus
import viewmodel.PaymentViewModel

internal class TamaraPaymentFragment : Fragment() {
    private lateinit var binding: FragmentTamaraPaymentBinding
    private lateinit var viewModel: PaymentViewModel
    /**
     * Read from the arguments only in the STATUS_INITIALIZE branch.
     */
    private var order: Order? = null
    /**
     * Seeded from the "checkout_session" argument and replaced by the handler with the session
     * that arrives on success.
     */
    private var checkoutSession: CheckoutSession? = null

    companion object {
        /**
         * On success the session is kept on the fragment and passed back under "CHECK_OUT_SESSION"
         * as a Parcelable, then its id and URL are logged. The log still runs after finish because
         * finish only asks the activity to close.
         */
        private fun onPaymentStatusResult(fragment: TamaraPaymentFragment, resource: Resource<*>) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    fragment.checkoutSession = resource.data as CheckoutSession?
                    val data =
                        ResponseStatus.successIntent("payment_result").apply {
                            putExtra(
                                "CHECK_OUT_SESSION",
                                resource.data as Parcelable?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                    Logger.log("API", "checkout session: ${fragment.checkoutSession?.checkoutId} ${fragment.checkoutSession?.checkoutUrl}")
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    // Like success, an error reports RESULT_OK. The errorIntent carries the error
                    // text, which is "null" when resource.error is null.
                    fragment.activity?.setResult(
                        Activity.RESULT_OK,
                        ResponseStatus.errorIntent("payment_result", ErrorMessage("${resource.error}"))
                    )
                    fragment.activity?.finish()
                    Logger.log("API", "${resource.error}")
                }
            }
        }
    }

    private fun hideLoading() {
        this.binding.loadingView.visibility = View.GONE
    }

    private fun showLoading() {
        this.binding.loadingView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.viewModel = ViewModelProvider(this.requireActivity()).get(PaymentViewModel::class.java)
        this.arguments?.let {
            val paymentStatus = it.getString("payment_status")
            // Removed from the fragment's own arguments, not from a copy, so after recreation
            // getString returns null and the when below takes the else branch.
            it.remove("payment_status")
            // valueOf throws IllegalArgumentException for a string that names no PaymentStatus
            // constant. A null status skips valueOf and lands in else.
            when (paymentStatus?.let { status -> PaymentStatus.valueOf(status) }) {
                // Cancel, error and success end the activity right away without any request. The
                // error branch uses a fixed message rather than any server text.
                PaymentStatus.STATUS_CANCEL -> {
                    val data = ResponseStatus.cancelIntent("payment_result")
                    this.activity?.setResult(Activity.RESULT_OK, data)
                    this.activity?.finish()
                }
                PaymentStatus.STATUS_ERROR -> {
                    val data =
                        ResponseStatus.errorIntent(
                            "payment_result",
                            ErrorMessage("Something went wrong!")
                        )
                    this.activity?.setResult(Activity.RESULT_OK, data)
                    this.activity?.finish()
                }
                PaymentStatus.STATUS_SUCCESS -> {
                    // Called before the result is set and the activity is finished.
                    SdkState.onPaymentSuccess()
                    val data = ResponseStatus.successIntent("payment_result")
                    this.activity?.setResult(Activity.RESULT_OK, data)
                    this.activity?.finish()
                }
                PaymentStatus.STATUS_INITIALIZE -> {
                    this.order = it.getParcelable("order")
                    this.checkoutSession = it.getParcelable("checkout_session")
                    // Only start the checkout on a fresh creation, not after a state restore
                    this.order?.let { order ->
                        if (savedInstanceState == null)
                            this.viewModel.createCheckoutSession(order)
                    }
                }
                else -> {}
            }
        }
        // Registered whatever the status was, so a recreated fragment still listens to the
        // activity-scoped view model's checkout session result.
        this.viewModel.checkoutSessionResult().observe(this) {
            onPaymentStatusResult(this, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned root to
        // container.
        this.binding = FragmentTamaraPaymentBinding.inflate(inflater, container, false)
        return this.binding.root
    }
}
