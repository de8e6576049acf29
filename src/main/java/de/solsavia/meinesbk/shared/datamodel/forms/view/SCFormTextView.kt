package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataText

/**
 * A view that shows a SCFormViewDataText.
 */
interface SCFormTextView {
    fun configureTextView(data: SCFormViewDataText)
}
