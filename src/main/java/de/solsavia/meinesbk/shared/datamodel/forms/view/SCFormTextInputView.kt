package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataTextInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataTextInput and follows its validation results.
 */
interface SCFormTextInputView : SCFormViewDataValidationObserver {
    fun configureTextInputView(data: SCFormViewDataTextInput)
}
