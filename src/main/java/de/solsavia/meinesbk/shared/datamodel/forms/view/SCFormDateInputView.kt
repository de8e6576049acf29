package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataDateInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataDateInput and follows its validation results.
 */
interface SCFormDateInputView : SCFormViewDataValidationObserver {
    fun configureDateView(data: SCFormViewDataDateInput)
}
