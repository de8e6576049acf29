package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataAreaTextInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataAreaTextInput and follows its validation results.
 */
interface SCFormTextAreaInputView : SCFormViewDataValidationObserver {
    fun configureTextAreaView(data: SCFormViewDataAreaTextInput)
}
