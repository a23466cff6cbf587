package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The merchant API's answer to a new order: the order's id and where its checkout runs.
 */
@Parcelize
data class CheckoutSession(
    @field:SerializedName("order_id")
    val orderId: String = "",
    @field:SerializedName("checkout_id")
    val checkoutId: String = "",
    @field:SerializedName("checkout_url")
    val checkoutUrl: String = "",
) : Parcelable
