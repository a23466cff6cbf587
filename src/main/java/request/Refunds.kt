/*
 * InformationViewModel.requestRefunds sends this payload: an amount under total_amount and a
 * comment that keeps its own key.
 */
package request

import android.os.Parcelable
import app.order.detail.AmountDetail
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Refunds(
    @field:SerializedName("total_amount")
    private val totalAmount: AmountDetail = AmountDetail(),
    private val comment: String = "",
) : Parcelable
