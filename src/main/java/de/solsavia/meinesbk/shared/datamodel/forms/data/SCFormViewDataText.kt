/*
 * Wraps a plain text form element as non-input view data, deriving from SCFormViewData.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementText

class SCFormViewDataText(element: SCAPIFormElementText): SCFormViewData(element) {
    private val textElement: SCAPIFormElementText

    init {
        this.textElement = element
    }

    /**
     * Returns the text element kept at construction.
     */
    override val element: SCAPIFormElement
        get() = textElement
}
