package de.solsavia.meinesbk.ui.dialog.feedback

import android.os.Bundle
import android.widget.Button
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.ui.dialog.DialogActivity

/**
 * Asks a user who likes the app to rate it in the store: POSITIVE rates now, NEGATIVE never asks
 * again, CANCELED (the later button, the backdrop or Back) asks again later.
 */
class FeedbackNowDialogActivity : DialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The texts must be in the intent before DialogActivity reads them in onCreate.
        intent.putExtras(
            DialogFactory.buildDialogBundle(
                intent.extras,
                getString(R.string.rating_dialog_store_title),
                getString(R.string.rating_dialog_store_message),
                getString(R.string.rating_dialog_store_button_positive),
                getString(R.string.rating_dialog_store_button_negative),
                true
            )
        )
        super.onCreate(savedInstanceState)

        findViewById<Button>(R.id.dialog_fragment_parent_cancel).text =
            getString(R.string.rating_dialog_store_button_later)
    }
}
