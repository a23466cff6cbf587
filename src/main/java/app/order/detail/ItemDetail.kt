package app.order.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Each amount and URL defaults to null rather than an empty value, and quantity defaults to zero.
 * Read these fields as possibly absent.
 */
@Parcelize
public data class ItemDetail(
    private val name: String = "",
    @field:p7.c_2("reference_id")
    private val referenceId: String = "",
    private val sku: String = "",
    @field:p7.c_2("unit_price")
    private val unitPrice: AmountDetail? = null,
    private val quantity: Int = 0,
    @field:p7.c_2("discount_amount")
    private val discountAmount: AmountDetail? = null,
    @field:p7.c_2("tax_amount")
    private val taxAmount: AmountDetail? = null,
    @field:p7.c_2("total_amount")
    private val totalAmount: AmountDetail? = null,
    @field:p7.c_2("image_url")
    private val imageUrl: String? = null,
    @field:p7.c_2("item_url")
    private val itemUrl: String? = null
) : Parcelable
