package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHeadline

/**
 * A view that shows a SCFormViewDataHeadline.
 */
interface SCFormHeadlineView {
    fun configureHeadlineView(data: SCFormViewDataHeadline)
}
