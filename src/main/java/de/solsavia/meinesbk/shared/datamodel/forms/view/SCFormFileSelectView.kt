package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataFileUpload and follows its validation results.
 */
interface SCFormFileSelectView : SCFormViewDataValidationObserver {
    fun configureFileSelectView(data: SCFormViewDataFileUpload)
}
