/*
 * InformationViewModel.capturePayment hands this payload to the API, and Gson writes its fields
 * under order_id and total_amount.
 */
package request

import android.os.Parcelable
import app.order.detail.AmountDetail
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class CapturePayment(
    @field:SerializedName("order_id")
    private val orderId: String = "",
    @field:SerializedName("total_amount")
    private val totalAmount: AmountDetail = AmountDetail(),
) : Parcelable
