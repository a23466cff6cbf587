package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import app.task.AppExecutors
import model.Order
import state.Resource

class PaymentViewModel(
    private val api: ApiClient = ApiClient(),
    private val executors: AppExecutors = AppExecutors(),
) : ViewModel() {
    private val checkoutSession = MutableLiveData<Resource<*>>()

    fun createCheckoutSession(order: Order): LiveData<Resource<*>> =
        executors.request(checkoutSession) { api.createCheckoutSession(order) }

    fun checkoutSessionResult(): LiveData<Resource<*>> = checkoutSession
}
