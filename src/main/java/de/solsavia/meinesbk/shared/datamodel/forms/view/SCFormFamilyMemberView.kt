package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFamilyMemberInput
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormViewDataValidationObserver

/**
 * A view that shows a SCFormViewDataFamilyMemberInput and follows its validation results.
 */
interface SCFormFamilyMemberView : SCFormViewDataValidationObserver {
    fun configureFamilyMemberView(data: SCFormViewDataFamilyMemberInput)
}
