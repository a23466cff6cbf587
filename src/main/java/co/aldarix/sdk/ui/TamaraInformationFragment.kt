/*
 * Runs one order request chosen by the "type" argument and hands its outcome back to the host
 * activity as a result intent, then finishes that activity. onCreate reads the order id, the
 * request payloads and the type from a copy of the arguments. It asks the activity-scoped
 * InformationViewModel for a LiveData of Resource and observes it with the companion handler that
 * matches the type. Each handler shows the loading view on LOADING; on SUCCESS or ERROR it hides
 * the view, sets the activity result and finishes. The handlers can touch the binding made in
 * onCreateView because LiveData only dispatches once the fragment is started, which is after its
 * view exists.
 */
package co.aldarix.sdk.ui

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import databinding.FragmentTamaraInformationBinding
import detail.OrderDetail
import errors.ErrorMessage
import request.CancelOrder
import request.CapturePayment
import request.PaymentOptions
import request.Refunds
import request.Reference
import response.AuthoriseResponse
import response.CancelOrderResponse
import response.PaymentOptionsResponse
import response.RefundsResponse
import response.ReferenceResponse
import app.task.ErrorStatus
import state.Resource
import state.Status
import types.ResultKey
import viewmodel.InformationViewModel

internal class TamaraInformationFragment : Fragment() {
    /**
     * Set in onCreateView; showLoading and hideLoading read it, and reading a lateinit property
     * before it is set throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentTamaraInformationBinding
    private lateinit var viewModel: InformationViewModel

    /**
     * Request payloads read from the arguments in onCreate. Each stays null unless its key was
     * supplied, and only the one matching the type is sent.
     */
    private var capturePayment: CapturePayment? = null
    private var refunds: Refunds? = null
    private var reference: Reference? = null
    private var cancelOrder: CancelOrder? = null
    private var paymentOptions: PaymentOptions? = null

    companion object {
        /**
         * Handles the ORDER_DETAIL request. On success the data is cast to OrderDetail? and put
         * under the ORDER_DETAIL key. Null data passes the nullable cast and is put as null, while
         * data of any other type throws ClassCastException.
         */
        private fun onOrderDetailResult(
            fragment: TamaraInformationFragment,
            resource: Resource<*>,
        ) {
            // LOADING only shows the loading view. SUCCESS and ERROR are terminal, and each ends
            // in finish.
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    // successIntent builds the base intent for the "INFORMATION_RESULT" tag, and
                    // apply adds the payload to that same intent before it goes to setResult.
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(ResultKey.ORDER_DETAIL.toString(), resource.data as OrderDetail?)
                        }
                    // Both outcomes use RESULT_OK, so the caller tells success from error only by
                    // the intent's content. setResult comes before finish because the result
                    // reaches the caller when the activity finishes. If the fragment is detached,
                    // activity is null and neither call runs.
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    // The template turns resource.error into text, so a null error gives the
                    // message "null".
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Same flow as onOrderDetailResult for PAYMENT_OPTIONS, casting the data to
         * PaymentOptionsResponse?.
         */
        private fun onPaymentOptionsResult(
            fragment: TamaraInformationFragment,
            resource: Resource<*>,
        ) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(
                                ResultKey.PAYMENT_OPTIONS.toString(),
                                resource.data as PaymentOptionsResponse?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Same flow for AUTHORISE, casting to AuthoriseResponse?. This is the only request whose
         * orderId is checked for null before it starts.
         */
        private fun onAuthoriseResult(fragment: TamaraInformationFragment, resource: Resource<*>) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(
                                ResultKey.AUTHORISE.toString(),
                                resource.data as AuthoriseResponse?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Casts the data only to Parcelable?, so any parcelable result is accepted under
         * CAPTURE_PAYMENT rather than one specific response type.
         */
        private fun onCapturePaymentResult(
            fragment: TamaraInformationFragment,
            resource: Resource<*>,
        ) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(
                                ResultKey.CAPTURE_PAYMENT.toString(),
                                resource.data as Parcelable?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Same flow for REFUNDS, casting to RefundsResponse?.
         */
        private fun onRefundsResult(fragment: TamaraInformationFragment, resource: Resource<*>) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(ResultKey.REFUNDS.toString(), resource.data as RefundsResponse?)
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Same flow for REFERENCE, casting to ReferenceResponse?.
         */
        private fun onReferenceResult(fragment: TamaraInformationFragment, resource: Resource<*>) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(
                                ResultKey.REFERENCE.toString(),
                                resource.data as ReferenceResponse?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }

        /**
         * Same flow for CANCEL, casting to CancelOrderResponse?.
         */
        private fun onCancelResult(fragment: TamaraInformationFragment, resource: Resource<*>) {
            when (resource.status) {
                Status.LOADING -> fragment.showLoading()
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.successIntent("INFORMATION_RESULT").apply {
                            putExtra(
                                ResultKey.CANCEL.toString(),
                                resource.data as CancelOrderResponse?
                            )
                        }
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
                Status.ERROR -> {
                    fragment.hideLoading()
                    val data =
                        ErrorStatus.errorIntent(
                            "INFORMATION_RESULT",
                            ErrorMessage("${resource.error}")
                        )
                    fragment.activity?.setResult(Activity.RESULT_OK, data)
                    fragment.activity?.finish()
                }
            }
        }
    }

    /**
     * Shown while a request is pending; the callers are the LiveData handlers.
     */
    private fun showLoading() {
        this.binding.loadingView.visibility = View.VISIBLE
    }

    /**
     * GONE rather than INVISIBLE, so the loading view takes no layout space once a result arrives.
     */
    private fun hideLoading() {
        this.binding.loadingView.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than the fragment, so a recreated fragment gets the same
        // view model instance.
        this.viewModel = ViewModelProvider(this.requireActivity()).get(InformationViewModel::class.java)
        // A copy: the fragment's own arguments keep every key, so a screen recreated while its
        // request runs (on rotation, say) reads its type again and observes that request.
        this.arguments?.let { Bundle(it) }?.let {
            // orderId may be null here. Only the AUTHORISE branch checks it; the others pass it to
            // the view model as read.
            val orderId = it.getString("order_id")
            val type = it.getString("type")
            // Every payload key is read whatever the type, so a missing key just leaves that field
            // null.
            this.capturePayment = it.getParcelable("capture_payment")
            this.refunds = it.getParcelable("refunds")
            this.reference = it.getParcelable("reference")
            this.cancelOrder = it.getParcelable("cancel_order")
            this.paymentOptions = it.getParcelable("payment_options")
            // Keys are removed from the copy once read. A second onCreate starts no second
            // request: the activity's view model answers the one it already runs.
            it.remove("order_id")
            it.remove("capture_payment")
            it.remove("refunds")
            it.remove("reference")
            it.remove("cancel_order")
            it.remove("payment_options")
            it.remove("type")
            // Both are declared without a value. Kotlin requires every branch of the when below to
            // either assign both or return, so the observe call never sees them unassigned.
            val result: LiveData<Resource<*>>
            val onChanged: Observer<Resource<*>>
            // type is compared with ResultKey strings. For example, a type equal to
            // ResultKey.REFUNDS.toString() with a refunds payload calls requestRefunds(orderId,
            // refund) and routes results to onRefundsResult. An unknown or null type reaches else
            // and returns.
            when (type) {
                ResultKey.ORDER_DETAIL.toString() -> {
                    result = this.viewModel.getOrderDetail(orderId)
                    onChanged = Observer { onOrderDetailResult(this, it) }
                }
                ResultKey.CAPTURE_PAYMENT.toString() -> {
                    // A missing payload returns from onCreate without observing anything, so this
                    // fragment sets no result and leaves the activity open.
                    val payment = capturePayment ?: return
                    result = this.viewModel.capturePayment(payment)
                    onChanged = Observer { onCapturePaymentResult(this, it) }
                }
                ResultKey.REFUNDS.toString() -> {
                    val refund = refunds ?: return
                    result = this.viewModel.requestRefunds(orderId, refund)
                    onChanged = Observer { onRefundsResult(this, it) }
                }
                ResultKey.REFERENCE.toString() -> {
                    val ref = reference ?: return
                    result = this.viewModel.updateReference(orderId, ref)
                    onChanged = Observer { onReferenceResult(this, it) }
                }
                ResultKey.CANCEL.toString() -> {
                    val cancel = cancelOrder ?: return
                    result = this.viewModel.cancelOrder(orderId, cancel)
                    onChanged = Observer { onCancelResult(this, it) }
                }
                ResultKey.AUTHORISE.toString() -> {
                    val id = orderId ?: return
                    result = this.viewModel.authoriseOrder(id)
                    onChanged = Observer { onAuthoriseResult(this, it) }
                }
                ResultKey.PAYMENT_OPTIONS.toString() -> {
                    val option = paymentOptions ?: return
                    result = this.viewModel.checkPaymentOptions(option)
                    onChanged = Observer { onPaymentOptionsResult(this, it) }
                }
                else -> return
            }
            // Observed with the fragment as owner, not its view lifecycle. LiveData delivers only
            // while the fragment is at least started and drops the observer when the fragment is
            // destroyed.
            result.observe(this, onChanged)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to container
        // itself.
        this.binding = FragmentTamaraInformationBinding.inflate(inflater, container, false)
        return this.binding.root
    }
}
