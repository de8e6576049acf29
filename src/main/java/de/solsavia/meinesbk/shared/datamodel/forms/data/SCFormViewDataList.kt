/*
 * Carries a list form element as view data for the base SCFormViewData.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementList

class SCFormViewDataList(element: SCAPIFormElementList) : SCFormViewData(element) {
    private val listElement: SCAPIFormElementList

    init {
        this.listElement = element
    }

    /**
     * Returns the list element given to the constructor, typed as the general form element.
     */
    override val element: SCAPIFormElement
        get() = listElement
}
