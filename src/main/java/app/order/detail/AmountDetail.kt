/*
 * Pairs a Double amount with a nullable currency string, forming a Parcelable value that item and
 * discount details nest.
 */
package app.order.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AmountDetail(
    private val amount: Double = 0.0,
    private val currency: String? = "",
) : Parcelable
