/*
 * Base activity built from a fragment factory; the two subclasses bind it to the payment and
 * information fragments.
 */
package co.aldarix.sdk.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Hosts one SDK screen: the start intent's extras become the fragment's arguments. */
open class ScreenHostActivity(private val screen: () -> Fragment) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a second copy.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, screen().apply { arguments = intent.extras })
                .commit()
    }
}

/**
 * The lambda runs only on a first create, giving a new fragment each time.
 */
class PaymentActivity : ScreenHostActivity({ TamaraPaymentFragment() })

class InformationActivity : ScreenHostActivity({ TamaraInformationFragment() })
