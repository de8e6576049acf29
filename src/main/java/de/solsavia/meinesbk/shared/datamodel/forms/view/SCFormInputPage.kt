/*
 * Holds one input page's view data and validates it offline, reporting either the first failing
 * entry or overall success to an observer.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.oberserver.SCFormInputPageValidationObserver

class SCFormInputPage(
    val viewData: List<SCFormViewData> = emptyList(),
    val showRequirementHint: Boolean = false,
    formTitle: String,
    pageTitle: String,
    identifier:String
) : SCFormPage(
    formTitle = formTitle,
    pageTitle = pageTitle,
    identifier = identifier) {

    /**
     * Recomputed on each read, dropping entries whose isVisible is false.
     */
    val visibleViewData: List<SCFormViewData>
        get() = viewData.filter { it.isVisible }

    // Every entry is asked, without stopping at the first match
    val isAvailableForOfflineValidation: Boolean
        get() {
            // True when at least one entry supports offline validation; an empty list yields
            // false.
            var available = false
            viewData.forEach { if (it.isAvailableForOfflineValidation) available = true }
            return available
        }

    /**
     * Every offline-capable entry is validated and each failure logged, but the observer hears
     * only the first failure; success is reported only if none failed, including for an empty
     * list.
     */
    fun validate(observer: SCFormInputPageValidationObserver) {
        var valid = true
        viewData.forEach { data ->
            if (!data.isAvailableForOfflineValidation) return@forEach
            if(!data.validateWithResult()) {
                SCLog.d(TAG, "validate: failed ${data.element.identifier}")

                if(valid) observer.pageValidationFailed(data)
                valid = false
            }
        }
        if(valid) observer.pageValidationSucceeded()
    }

    companion object {
        private const val TAG = "SCFormInputPage"
    }
}
