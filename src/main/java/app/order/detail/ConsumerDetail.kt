/*
 * Describes the consumer as a Parcelable value with Gson key mappings. Most fields are nullable
 * with empty or false defaults, but email is non-null.
 */
package app.order.detail

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and JSON keys
 * that are absent keep these defaults.
 */
@Parcelize
data class ConsumerDetail(
    @field:SerializedName("first_name")
    private val firstName: String? = "",
    @field:SerializedName("last_name")
    private val lastName: String? = "",
    @field:SerializedName("phone_number")
    private val phoneNumber: String? = "",
    private val email: String = "",
    @field:SerializedName("is_first_order")
    private val isFirstOrder: Boolean? = false,
    @field:SerializedName("date_of_birth")
    private val dateOfBirth: String? = "",
    @field:SerializedName("national_id")
    private val nationalId: String? = "",
) : Parcelable
