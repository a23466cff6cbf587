/*
 * Describes one line item: identifiers, a quantity, optional per-item money values held as
 * AmountDetail, and optional image and item links. All of it is Parcelable, so a whole item nests
 * in one parcel.
 */
package app.order.detail

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Money fields and URLs default to null, text fields to empty and quantity to zero, so a price
 * that is absent arrives as null, not 0.0. name and sku keep their property names as JSON keys.
 */
@Parcelize
public data class ItemDetail(
    private val name: String = "",
    @field:SerializedName("reference_id")
    private val referenceId: String = "",
    private val sku: String = "",
    @field:SerializedName("unit_price")
    private val unitPrice: AmountDetail? = null,
    private val quantity: Int = 0,
    @field:SerializedName("discount_amount")
    private val discountAmount: AmountDetail? = null,
    @field:SerializedName("tax_amount")
    private val taxAmount: AmountDetail? = null,
    @field:SerializedName("total_amount")
    private val totalAmount: AmountDetail? = null,
    @field:SerializedName("image_url")
    private val imageUrl: String? = null,
    @field:SerializedName("item_url")
    private val itemUrl: String? = null
) : Parcelable
