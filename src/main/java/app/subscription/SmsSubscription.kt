/*
 * Exposes an SMS subscription's number, read from the same address field the email subscription
 * uses.
 */
package app.subscription

import app.contract.ISmsSubscription
import com.onesignal.user.internal.subscriptions.SubscriptionModel

class SmsSubscription(model: SubscriptionModel) : ISmsSubscription, SubscriptionBase(model) {

    override fun getNumber(): String {
        return getModel().address
    }


}
