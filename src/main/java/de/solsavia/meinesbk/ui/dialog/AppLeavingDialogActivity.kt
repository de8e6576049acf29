package de.solsavia.meinesbk.ui.dialog

import android.os.Bundle
import de.solsavia.meinesbk.helper.common.DialogFactory

/**
 * Tells the user that the next step leaves the app. Callers only start it, so the texts come from
 * DialogFactory.createLeavingAppDialog unless the intent already carries dialog texts. The result
 * echoes the launch extras like every dialog.
 */
open class AppLeavingDialogActivity : DialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The texts must be in the intent before DialogActivity reads them in onCreate.
        if (intent.extras?.containsKey("ARG_DIALOG_TITLE") != true) {
            intent.putExtras(DialogFactory.createLeavingAppDialog(intent.extras, this))
        }
        super.onCreate(savedInstanceState)
    }
}
