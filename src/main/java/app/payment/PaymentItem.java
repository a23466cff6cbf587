/*
 * Instances are immutable. fromJson drops incomplete entries, and copy makes a new wrapper around
 * the same two strings.
 */
package app.payment;

import org.json.JSONObject;

/**
 * One line of a payment summary: a label and an amount, both as given in the request JSON.
 */
public class PaymentItem {
    private final String label;
    private final String amount;

    private PaymentItem(String label, String amount) {
        this.label = label;
        this.amount = amount;
    }

    /**
     * Returns null when the entry lacks a label or an amount.
     */
    public static PaymentItem fromJson(JSONObject json) {
        // With a null fallback, an absent key gives null and the entry is dropped. A number such
        // as 12.5 comes back as the text "12.5".
        String label = json.optString("label", null);
        String amount = json.optString("amount", null);
        if (label == null || amount == null) {
            return null;
        }
        return new PaymentItem(label, amount);
    }

    /**
     * Passing a null item throws NullPointerException.
     */
    public static PaymentItem copy(PaymentItem item) {
        return new PaymentItem(item.label, item.amount);
    }

    public String getLabel() {
        return label;
    }

    public String getAmount() {
        return amount;
    }
}
