/*
 * Unlike InformationViewModel, keeps one LiveData for checkout sessions, and every
 * createCheckoutSession posts into it. checkoutSessionResult therefore lets a screen that observes
 * again see the latest state, since the view model outlives configuration changes.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import api.ApiClient
import model.Order
import state.Resource

class PaymentViewModel : ViewModel() {
    private val api = ApiClient()
    private val checkoutSession = MutableLiveData<Resource<*>>()

    fun createCheckoutSession(order: Order): LiveData<Resource<*>> =
        request(checkoutSession) { api.createCheckoutSession(order) }

    fun checkoutSessionResult(): LiveData<Resource<*>> = checkoutSession
}
