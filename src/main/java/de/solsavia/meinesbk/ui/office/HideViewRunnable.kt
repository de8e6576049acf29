/*
 * Makes a view invisible when posted to run later.
 */
package de.solsavia.meinesbk.ui.office

import android.view.View

internal class HideViewRunnable(private val view: View) : Runnable {

    override fun run() {
        view.visibility = View.INVISIBLE
    }
}
