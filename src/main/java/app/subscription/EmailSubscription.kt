/*
 * Exposes an email subscription's address from the wrapped model, reusing the base class's id
 * handling.
 */
package app.subscription

import app.contract.IEmailSubscription
import com.onesignal.user.internal.subscriptions.SubscriptionModel

class EmailSubscription(model: SubscriptionModel) : IEmailSubscription, SubscriptionBase(model) {

    override fun getEmail(): String {
        return getModel().address
    }


}
