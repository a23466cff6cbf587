package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import app.task.AppExecutors
import request.CancelOrder
import request.CapturePayment
import request.PaymentOptions
import request.Reference
import request.Refunds
import state.Resource

/** Each call answers a LiveData that goes LOADING, then SUCCESS or ERROR. */
class InformationViewModel(
    private val api: ApiClient = ApiClient(),
    private val executors: AppExecutors = AppExecutors(),
) : ViewModel() {
    fun getOrderDetail(orderId: String?): LiveData<Resource<*>> = executors.request { api.getOrderDetail(orderId) }

    fun capturePayment(payment: CapturePayment): LiveData<Resource<*>> = executors.request { api.capturePayment(payment) }

    fun requestRefunds(orderId: String?, refunds: Refunds): LiveData<Resource<*>> =
        executors.request { api.requestRefunds(orderId, refunds) }

    fun updateReference(orderId: String?, reference: Reference): LiveData<Resource<*>> =
        executors.request { api.updateReference(orderId, reference) }

    fun cancelOrder(orderId: String?, cancel: CancelOrder): LiveData<Resource<*>> =
        executors.request { api.cancelOrder(orderId, cancel) }

    fun authoriseOrder(orderId: String): LiveData<Resource<*>> = executors.request { api.authoriseOrder(orderId) }

    fun checkPaymentOptions(options: PaymentOptions): LiveData<Resource<*>> =
        executors.request { api.checkPaymentOptions(options) }
}
