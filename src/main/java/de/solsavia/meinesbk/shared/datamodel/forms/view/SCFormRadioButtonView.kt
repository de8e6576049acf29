package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataRadioButtonInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataRadioButtonInput and follows its validation results.
 */
interface SCFormRadioButtonView : SCFormViewDataValidationObserver {
    fun configureRadioButtonView(data: SCFormViewDataRadioButtonInput)
}
