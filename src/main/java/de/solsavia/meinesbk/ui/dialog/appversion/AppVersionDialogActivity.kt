package de.solsavia.meinesbk.ui.dialog.appversion

import android.os.Bundle
import de.solsavia.meinesbk.ui.dialog.DialogActivity

/**
 * Version dialog of the app start (update required, update optional, OS no longer supported). It is
 * built from the usual dialog extras, but Back never closes it: the user has to pick a button.
 */
class AppVersionDialogActivity : DialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A required update or an outdated OS must not be dismissed.
        backEnabled = false
    }
}
