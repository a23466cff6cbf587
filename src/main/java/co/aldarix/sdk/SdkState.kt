/*
 * Process-wide singleton holding mutable settings plus builders for the two screen intents. The
 * settings start empty, and nothing checks that they are set before the screens use them. The
 * payment intent carries the status by its enum name and the order as a Parcelable extra.
 */
package co.aldarix.sdk

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import co.aldarix.sdk.ui.InformationActivity
import co.aldarix.sdk.ui.PaymentActivity
import model.Order
import types.PaymentStatus
import types.ResultKey

/** The SDK's settings, its start intents, and the hook told of a successful payment. */
object SdkState {
    /** The merchant API's base URL (ending in "/") and the token sent with each call. */
    @JvmStatic var baseUrl: String = ""
    @JvmStatic var token: String = ""
    /**
     * Null until the app sets it. It stays set across payments, so it runs on every success until
     * it is cleared.
     */
    @JvmStatic var paymentSuccessListener: Runnable? = null

    fun onPaymentSuccess() {
        // The ?. call makes this do nothing when no listener is set.
        paymentSuccessListener?.run()
    }

    /** Starts the payment screen; STATUS_INITIALIZE needs the [order]. */
    @JvmStatic @JvmOverloads
    fun paymentIntent(context: Context, status: PaymentStatus, order: Order? = null): Intent =
        Intent(context, PaymentActivity::class.java).putExtra("payment_status", status.name).putExtra("order", order)

    /** Starts the information screen for [type], with the order id and/or the payload the type takes. */
    @JvmStatic @JvmOverloads
    fun informationIntent(context: Context, type: ResultKey, orderId: String? = null, payload: Parcelable? = null): Intent =
        Intent(context, InformationActivity::class.java).putExtra("type", type.name).putExtra("order_id", orderId)
            .apply { type.argument?.let { putExtra(it, payload) } }
}
