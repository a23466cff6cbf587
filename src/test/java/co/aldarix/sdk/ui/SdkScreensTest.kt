package co.aldarix.sdk.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import app.order.detail.AmountDetail
import app.task.ErrorStatus
import app.task.ResponseStatus
import co.aldarix.sdk.SdkState
import detail.OrderDetail
import merchant.MerchantApiServer
import model.Order
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowPausedLooper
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
import types.PaymentStatus
import types.ResultKey

@RunWith(RobolectricTestRunner::class)
class SdkScreensTest {
    private val server = MerchantApiServer("token-1")
    private val context = RuntimeEnvironment.getApplication()
    private val sar = AmountDetail(100.0, "SAR")

    @Before
    fun pointAtServer() {
        SdkState.baseUrl = server.baseUrl()
        SdkState.token = "token-1"
    }

    @After
    fun stopServer() = server.close()

    /** Starts the host activity the intent names, lets its request finish, and answers its result. */
    private fun result(intent: Intent): Intent {
        val host = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return result(Robolectric.buildActivity(host, intent).setup().get())
    }

    private fun result(activity: Activity): Intent {
        val looper = Shadow.extract<ShadowPausedLooper>(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < deadline) {
            looper.poll(maxOf(1, deadline - System.currentTimeMillis()))
            looper.idle()
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent
    }

    private fun checkout(): Intent =
        result(SdkState.paymentIntent(context, PaymentStatus.STATUS_INITIALIZE, Order("ref-1", sar)))

    @Test
    fun initializeCreatesCheckoutSessionOrReturnsError() {
        val data = checkout()
        assertEquals(100, data.getParcelableExtra<ResponseStatus>("payment_result")!!.code)
        val session = data.getParcelableExtra<CheckoutSession>("CHECK_OUT_SESSION")!!
        assertTrue(session.checkoutUrl.startsWith(server.baseUrl()) && session.checkoutUrl.endsWith(session.checkoutId))

        SdkState.token = "wrong"
        val status = checkout().getParcelableExtra<ResponseStatus>("payment_result")!!
        assertEquals(102, status.code)
        assertEquals("Unauthorized", status.getErrorMessage())
    }

    @Test
    fun terminalStatusesFinishAtOnce() {
        var notified = 0
        SdkState.paymentSuccessListener = Runnable { notified++ }
        for ((status, code) in listOf(PaymentStatus.STATUS_SUCCESS to 100, PaymentStatus.STATUS_CANCEL to 101, PaymentStatus.STATUS_ERROR to 102)) {
            val activity = Robolectric.buildActivity(PaymentActivity::class.java, SdkState.paymentIntent(context, status)).setup().get()
            assertTrue(activity.isFinishing)
            assertEquals(code, shadowOf(activity).resultIntent.getParcelableExtra<ResponseStatus>("payment_result")!!.code)
        }
        assertEquals(1, notified)
    }

    @Test
    fun informationRequestsAnswerFromTheOrdersState() {
        val id = checkout().getParcelableExtra<CheckoutSession>("CHECK_OUT_SESSION")!!.orderId
        val steps = listOf<Triple<ResultKey, Parcelable?, (Parcelable) -> Any>>(
            Triple(ResultKey.AUTHORISE, null, { (it as AuthoriseResponse).status }),
            Triple(ResultKey.CAPTURE_PAYMENT, CapturePayment(id, AmountDetail(60.0, "SAR")), { (it as OrderDetail).status }),
            Triple(ResultKey.REFUNDS, Refunds(AmountDetail(60.0, "SAR"), "damaged"), { (it as RefundsResponse).status }),
            Triple(ResultKey.REFERENCE, Reference("ref-2"), { (it as ReferenceResponse).orderReferenceId }),
            Triple(ResultKey.ORDER_DETAIL, null, { (it as OrderDetail).run { "$orderReferenceId $status ${totalAmount == sar}" } }),
            Triple(ResultKey.CANCEL, CancelOrder(sar), { (it as CancelOrderResponse).status }),
            Triple(ResultKey.PAYMENT_OPTIONS, PaymentOptions("SA", sar, "500000000"), { (it as PaymentOptionsResponse).hasAvailablePaymentOptions }),
        )
        val expected = listOf("authorised", "partially_captured", "fully_refunded", "ref-2", "ref-2 fully_refunded true", "canceled", true)
        for ((i, step) in steps.withIndex()) {
            val data = result(SdkState.informationIntent(context, step.first, id, step.second))
            assertEquals(step.first.name, 100, data.getParcelableExtra<ErrorStatus>("INFORMATION_RESULT")!!.code)
            assertEquals(step.first.name, expected[i], step.third(data.getParcelableExtra(step.first.name)!!))
        }
    }

    /**
     * A screen recreated (on rotation, say) while its request runs answers with that request's result,
     * and sends it once: a second capture of 60 would leave the order fully captured.
     */
    @Test
    fun recreatedInformationScreenAnswersItsOneRequest() {
        val id = checkout().getParcelableExtra<CheckoutSession>("CHECK_OUT_SESSION")!!.orderId
        val intent = SdkState.informationIntent(context, ResultKey.CAPTURE_PAYMENT, id, CapturePayment(id, AmountDetail(60.0, "SAR")))
        val data = result(Robolectric.buildActivity(InformationActivity::class.java, intent).setup().recreate().get())
        assertEquals(100, data.getParcelableExtra<ErrorStatus>("INFORMATION_RESULT")!!.code)
        assertEquals("partially_captured", data.getParcelableExtra<OrderDetail>(ResultKey.CAPTURE_PAYMENT.name)!!.status)
    }

    @Test
    fun unknownOrEmptyOrderIdGivesErrorAndMissingPayloadNoRequest() {
        for (id in listOf("no-such-order", "")) {
            val status = result(SdkState.informationIntent(context, ResultKey.ORDER_DETAIL, id))
                .getParcelableExtra<ErrorStatus>("INFORMATION_RESULT")!!
            assertEquals(101, status.code)
            assertEquals("Order not found: $id", status.getErrorMessage())
        }
        val intent = SdkState.informationIntent(context, ResultKey.REFUNDS, "no-such-order")
        val activity = Robolectric.buildActivity(InformationActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)
    }
}
