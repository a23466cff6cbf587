/*
 * Holds an address as a Parcelable value object. Gson annotations map snake_case JSON keys onto
 * its fields, and every field defaults to an empty string.
 */
package app.order.detail

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class AddressDetail(
    @field:SerializedName("first_name")
    private val firstName: String = "",
    @field:SerializedName("last_name")
    private val lastName: String = "",
    @field:SerializedName("phone_number")
    private val phoneNumber: String = "",
    private val line1: String = "",
    private val line2: String = "",
    @field:SerializedName("country_code")
    private val countryCode: String = "",
    private val region: String = "",
    private val city: String = "",
) : Parcelable
