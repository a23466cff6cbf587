/*
 * Wraps a subscription model shared by the email and SMS subscriptions, which read its address
 * through getModel.
 */
package app.subscription

import app.contract.ISubscription
import com.onesignal.common.IDManager
import com.onesignal.user.internal.subscriptions.SubscriptionModel

abstract class SubscriptionBase(private val model: SubscriptionModel) : ISubscription {

    // Local ids are reported as an empty id.
    override fun getId(): String {
        return if (IDManager.isLocalId(model.id)) "" else model.id
    }

    /**
     * Gives subclasses the constructor's model instance itself.
     */
    fun getModel(): SubscriptionModel {
        return model
    }

}
