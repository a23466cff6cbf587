/*
 * A response holder for order_id, refund_id and status, all public and defaulting to empty
 * strings, unlike the private request fields.
 */
package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class RefundsResponse(
    @field:SerializedName("order_id")
    val orderId: String = "",
    @field:SerializedName("refund_id")
    val refundId: String = "",
    val status: String = "",
) : Parcelable
