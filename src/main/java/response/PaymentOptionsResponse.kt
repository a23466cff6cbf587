/*
 * Holds one flag read from has_available_payment_options, which defaults to false when built
 * without arguments.
 */
package response

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class PaymentOptionsResponse(
    @field:SerializedName("has_available_payment_options")
    val hasAvailablePaymentOptions: Boolean = false,
) : Parcelable
