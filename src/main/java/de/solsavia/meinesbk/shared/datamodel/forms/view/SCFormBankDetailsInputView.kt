package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataBankDetailsInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataBankDetailsInput and follows its validation results.
 */
interface SCFormBankDetailsInputView : SCFormViewDataValidationObserver {
    fun configureBankDetailsView(data: SCFormViewDataBankDetailsInput)
}
