package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataCheckBoxInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataCheckBoxInput and follows its validation results.
 */
interface SCFormCheckBoxView : SCFormViewDataValidationObserver {
    fun configureCheckBoxView(data: SCFormViewDataCheckBoxInput)
}
