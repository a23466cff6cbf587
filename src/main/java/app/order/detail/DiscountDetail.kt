/*
 * Names a discount and holds its AmountDetail value. Both parameters are required and have no
 * defaults.
 */
package app.order.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiscountDetail(
    private val amount: AmountDetail,
    private val name: String,
) : Parcelable
