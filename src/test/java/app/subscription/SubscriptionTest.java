/*
 * Checks that the email and SMS wrappers read their id and address from the SubscriptionModel they
 * wrap.
 */
package app.subscription;

import static org.junit.Assert.assertEquals;

import com.onesignal.common.IDManager;
import com.onesignal.user.internal.subscriptions.SubscriptionModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    @Test
    public void exposesModelIdAndAddress() {
        SubscriptionModel email = new SubscriptionModel();
        email.setId("sub-1");
        email.setAddress("a@example.org");
        EmailSubscription emailSubscription = new EmailSubscription(email);
        assertEquals("sub-1", emailSubscription.getId());
        assertEquals("a@example.org", emailSubscription.getEmail());

        SubscriptionModel sms = new SubscriptionModel();
        // An id from createLocalId is not passed through: getId returns an empty string for it,
        // while an ordinary id like sub-1 comes back as it is.
        sms.setId(IDManager.INSTANCE.createLocalId());
        sms.setAddress("+15550100");
        SmsSubscription smsSubscription = new SmsSubscription(sms);
        assertEquals("", smsSubscription.getId());
        assertEquals("+15550100", smsSubscription.getNumber());
    }
}
