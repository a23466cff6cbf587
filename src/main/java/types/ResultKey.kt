/*
 * Each constant may name an argument key; ORDER_DETAIL and AUTHORISE leave it null, and CANCEL's
 * key is cancel_order.
 */
package types

/** The information requests; [argument] names the payload a request takes from the screen's arguments. */
enum class ResultKey(val argument: String? = null) {
    ORDER_DETAIL,
    CAPTURE_PAYMENT("capture_payment"),
    REFUNDS("refunds"),
    REFERENCE("reference"),
    CANCEL("cancel_order"),
    AUTHORISE,
    PAYMENT_OPTIONS("payment_options"),
}
