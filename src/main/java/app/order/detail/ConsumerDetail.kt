package app.order.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Nullable fields still default to empty or false, so null appears only when passed explicitly.
 * Email can never be null.
 */
@Parcelize
data class ConsumerDetail(
    @field:p7.c_2("first_name")
    private val firstName: String? = "",
    @field:p7.c_2("last_name")
    private val lastName: String? = "",
    @field:p7.c_2("phone_number")
    private val phoneNumber: String? = "",
    private val email: String = "",
    @field:p7.c_2("is_first_order")
    private val isFirstOrder: Boolean? = false,
    @field:p7.c_2("date_of_birth")
    private val dateOfBirth: String? = "",
    @field:p7.c_2("national_id")
    private val nationalId: String? = "",
) : Parcelable
