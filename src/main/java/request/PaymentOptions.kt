/*
 * InformationViewModel.checkPaymentOptions sends this payload; country keeps its own key, while
 * the amount and phone go under order_value and phone_number.
 */
package request

import android.os.Parcelable
import app.order.detail.AmountDetail
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentOptions(
    private val country: String = "",
    @field:SerializedName("order_value")
    private val orderValue: AmountDetail = AmountDetail(),
    @field:SerializedName("phone_number")
    private val phoneNumber: String = "",
) : Parcelable
