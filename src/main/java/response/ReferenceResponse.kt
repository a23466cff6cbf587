/*
 * A response holder that pairs order_id with order_reference_id, the same key the Reference
 * request writes, and both default to empty strings.
 */
package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ReferenceResponse(
    @field:SerializedName("order_id")
    val orderId: String = "",
    @field:SerializedName("order_reference_id")
    val orderReferenceId: String = "",
) : Parcelable
