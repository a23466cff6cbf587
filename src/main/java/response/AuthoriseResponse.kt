/*
 * A response holder for order_id and status, where both fields are public and default to empty
 * strings.
 */
package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AuthoriseResponse(
    @field:SerializedName("order_id")
    val orderId: String = "",
    val status: String = "",
) : Parcelable
