/*
 * Wraps a select form element as input view data, passing it to SCFormInputViewData and keeping a
 * typed private reference.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementSelectInput

class SCFormViewDataSelectInput (element: SCAPIFormElementSelectInput) : SCFormInputViewData(element) {
    private val selectInputElement: SCAPIFormElementSelectInput

    init {
        this.selectInputElement = element
    }

    /**
     * Exposes that reference as the general element.
     */
    override val element: SCAPIFormElement
        get() = selectInputElement
}
