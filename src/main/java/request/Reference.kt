/*
 * InformationViewModel.updateReference sends this payload, which holds one id that serialises as
 * order_reference_id.
 */
package request

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Reference(
    @field:SerializedName("order_reference_id")
    private val orderReferenceId: String = "",
) : Parcelable
