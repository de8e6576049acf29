/*
 * Shows a long snackbar with a string resource message, made from the given view.
 */
package de.solsavia.meinesbk.ui.online

import android.view.View
import com.google.android.material.snackbar.Snackbar

internal fun showSnackBarForFailure(view: View, messageId: Int) {
    Snackbar.make(view, messageId, Snackbar.LENGTH_LONG).show()
}
