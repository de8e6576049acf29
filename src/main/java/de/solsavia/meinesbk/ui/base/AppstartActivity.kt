package de.solsavia.meinesbk.ui.base

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Base of the screens shown on app start before the login (privacy consent, introduction). They
 * run without a session, so there is no auto logout and no keep-alive here.
 */
abstract class AppstartActivity : AppCompatActivity() {

    /**
     * Called when a start screen is done. The fragment is the next screen to show, null means no
     * start screen is left.
     */
    open fun onFragmentSelected(fragment: Fragment?) {
    }
}
