package p7

/** The JSON field-name annotation app/order/detail uses: Gson's @SerializedName under its short name. */
typealias c_2 = com.google.gson.annotations.SerializedName
