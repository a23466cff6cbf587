package model

import android.os.Parcelable
import app.order.detail.AddressDetail
import app.order.detail.AmountDetail
import app.order.detail.ConsumerDetail
import app.order.detail.DiscountDetail
import app.order.detail.ItemDetail
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The order a checkout session is created for.
 */
@Parcelize
data class Order(
    @field:SerializedName("order_reference_id")
    private val orderReferenceId: String = "",
    @field:SerializedName("total_amount")
    private val totalAmount: AmountDetail = AmountDetail(),
    private val items: List<ItemDetail> = emptyList(),
    private val consumer: ConsumerDetail = ConsumerDetail(),
    @field:SerializedName("shipping_address")
    private val shippingAddress: AddressDetail = AddressDetail(),
    private val discount: DiscountDetail? = null,
) : Parcelable
