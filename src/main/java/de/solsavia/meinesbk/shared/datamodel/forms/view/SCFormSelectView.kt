package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataSelectInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataSelectInput and follows its validation results.
 */
interface SCFormSelectView : SCFormViewDataValidationObserver {
    fun configureSelectView(data: SCFormViewDataSelectInput)
}
