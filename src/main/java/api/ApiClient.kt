/*
 * Each public method names an HTTP verb and a path under SdkState.baseUrl and passes them, with an
 * optional request object, to call. call serialises that object with the shared Gson, sends it and
 * parses the answer into the method's declared return type. SdkState.baseUrl and SdkState.token
 * are read on every request, so a change to either takes effect on the next call.
 */
package api

import co.aldarix.sdk.SdkState
import com.google.gson.Gson
import com.google.gson.JsonObject
import detail.OrderDetail
import errors.ErrorMessage
import java.net.HttpURLConnection
import java.net.URL
import model.Order
import request.CancelOrder
import request.CapturePayment
import request.PaymentOptions
import request.Reference
import request.Refunds
import response.AuthoriseResponse
import response.CancelOrderResponse
import response.CheckoutSession
import response.PaymentOptionsResponse
import response.ReferenceResponse
import response.RefundsResponse

/**
 * The merchant API: JSON over HTTP through Gson, at SdkState.baseUrl with SdkState.token. Calls
 * block, so run them off the main thread. An error answer throws ErrorMessage with its message.
 */
class ApiClient(private val gson: Gson = Gson()) {
    fun createCheckoutSession(order: Order): CheckoutSession = call("POST", "checkout", order)
    fun getOrderDetail(orderId: String?): OrderDetail = call("GET", "merchants/orders/$orderId")
    fun capturePayment(payment: CapturePayment): OrderDetail = call("POST", "payments/capture", payment)
    fun requestRefunds(orderId: String?, refunds: Refunds): RefundsResponse =
        call("POST", "payments/simplified-refund/$orderId", refunds)
    fun updateReference(orderId: String?, reference: Reference): ReferenceResponse =
        call("PUT", "orders/$orderId/reference-id", reference)
    fun cancelOrder(orderId: String?, cancel: CancelOrder): CancelOrderResponse =
        call("POST", "orders/$orderId/cancel", cancel)
    fun authoriseOrder(orderId: String): AuthoriseResponse = call("POST", "orders/$orderId/authorise")
    fun checkPaymentOptions(options: PaymentOptions): PaymentOptionsResponse =
        call("POST", "checkout/payment-options-pre-check", options)

    /**
     * The function is inline with a reified T, so T::class.java survives erasure and Gson is given
     * the target class. A null body sends no payload.
     */
    private inline fun <reified T> call(method: String, path: String, body: Any? = null): T {
        val connection = URL(SdkState.baseUrl + path).openConnection() as HttpURLConnection
        try {
            // The method and headers are set before the body is written and before responseCode is
            // read, because either of those starts the request.
            connection.requestMethod = method
            connection.setRequestProperty("Authorization", "Bearer ${SdkState.token}")
            connection.setRequestProperty("Content-Type", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(gson.toJson(body).toByteArray()) }
            }
            val code = connection.responseCode
            // A success is read from the input stream and an error from the error stream. A
            // missing error stream gives empty text.
            val text = (if (code < 400) connection.inputStream else connection.errorStream)?.reader()?.use { it.readText() } ?: ""
            if (code >= 400)
                // The message field of a JSON error body becomes the thrown text. An empty body
                // falls back to "HTTP <code>", for example "HTTP 503".
                throw ErrorMessage(gson.fromJson(text, JsonObject::class.java)?.get("message")?.asString ?: "HTTP $code")
            return gson.fromJson(text, T::class.java)
        } finally {
            // This sits in finally, so the connection is released on every path, including the
            // thrown error.
            connection.disconnect()
        }
    }
}
