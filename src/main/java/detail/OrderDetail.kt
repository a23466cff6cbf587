package detail

import android.os.Parcelable
import app.order.detail.AmountDetail
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * An order as the merchant API holds it now.
 */
@Parcelize
data class OrderDetail(
    @field:SerializedName("order_id")
    val orderId: String = "",
    @field:SerializedName("order_reference_id")
    val orderReferenceId: String = "",
    val status: String = "",
    @field:SerializedName("total_amount")
    val totalAmount: AmountDetail? = null,
) : Parcelable
