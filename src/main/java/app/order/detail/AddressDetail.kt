package app.order.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Every field defaults to an empty string, so an address built without arguments has no null
 * values to check.
 */
@Parcelize
data class AddressDetail(
    @field:p7.c_2("first_name")
    private val firstName: String = "",
    @field:p7.c_2("last_name")
    private val lastName: String = "",
    @field:p7.c_2("phone_number")
    private val phoneNumber: String = "",
    private val line1: String = "",
    private val line2: String = "",
    @field:p7.c_2("country_code")
    private val countryCode: String = "",
    private val region: String = "",
    private val city: String = "",
) : Parcelable
