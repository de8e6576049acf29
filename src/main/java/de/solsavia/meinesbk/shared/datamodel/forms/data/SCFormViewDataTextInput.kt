/*
 * Wraps a text input form element as input view data, sending the constructor argument both to
 * SCFormInputViewData and to a private typed field.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementInputText

class SCFormViewDataTextInput (element: SCAPIFormElementInputText) : SCFormInputViewData(element) {
    private val textInputElement: SCAPIFormElementInputText

    init {
        this.textInputElement = element
    }

    override val element: SCAPIFormElement
        get() = textInputElement
}
