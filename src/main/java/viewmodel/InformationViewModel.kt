package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import request.CancelOrder
import request.CapturePayment
import request.PaymentOptions
import request.Reference
import request.Refunds
import state.Resource

/**
 * Each call answers a LiveData that goes LOADING, then SUCCESS or ERROR. The first call starts the
 * request; later calls, from a screen created again, answer its LiveData.
 */
class InformationViewModel : ViewModel() {
    private val api = ApiClient()
    private var running: LiveData<Resource<*>>? = null

    private fun request(call: () -> Any?): LiveData<Resource<*>> =
        running ?: viewmodel.request(call = call).also { running = it }

    fun getOrderDetail(orderId: String?): LiveData<Resource<*>> = request { api.getOrderDetail(orderId) }

    fun capturePayment(payment: CapturePayment): LiveData<Resource<*>> = request { api.capturePayment(payment) }

    fun requestRefunds(orderId: String?, refunds: Refunds): LiveData<Resource<*>> =
        request { api.requestRefunds(orderId, refunds) }

    fun updateReference(orderId: String?, reference: Reference): LiveData<Resource<*>> =
        request { api.updateReference(orderId, reference) }

    fun cancelOrder(orderId: String?, cancel: CancelOrder): LiveData<Resource<*>> =
        request { api.cancelOrder(orderId, cancel) }

    fun authoriseOrder(orderId: String): LiveData<Resource<*>> = request { api.authoriseOrder(orderId) }

    fun checkPaymentOptions(options: PaymentOptions): LiveData<Resource<*>> =
        request { api.checkPaymentOptions(options) }
}
