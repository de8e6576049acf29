package de.solsavia.meinesbk.ui.valvono

import android.view.View
import de.solsavia.meinesbk.AppRunner
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import org.junit.Assert.assertTrue

/** Taps the view with the id on the foreground screen. */
fun AppRunner.tap(id: Int): AppRunner {
    top!!.findViewById<View>(id).performClick()
    return settle()
}

/** Answers the app's dialog screen with its positive or negative button. */
fun AppRunner.answer(positive: Boolean): AppRunner {
    assertTrue(top is DialogActivity)
    return tap(if (positive) R.id.dialog_fragment_parent_positive else R.id.dialog_fragment_parent_negative)
}
