/*
 * Wraps a radio button form element as input view data, built on SCFormInputViewData rather than
 * SCFormViewData.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementRadioButtonInput

class SCFormViewDataRadioButtonInput (element: SCAPIFormElementRadioButtonInput) : SCFormInputViewData(element) {
    private val radioButtonInputElement: SCAPIFormElementRadioButtonInput

    init {
        this.radioButtonInputElement = element
    }

    /**
     * Hands back the stored radio button element under the base element type.
     */
    override val element: SCAPIFormElement
        get() = radioButtonInputElement
}
