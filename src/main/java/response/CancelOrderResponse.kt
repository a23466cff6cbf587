/*
 * A response holder mapping order_id, cancel_id and status, all three defaulting to empty strings
 * when built without arguments.
 */
package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CancelOrderResponse(
    @field:SerializedName("order_id")
    val orderId: String = "",
    @field:SerializedName("cancel_id")
    val cancelId: String = "",
    val status: String = "",
) : Parcelable
