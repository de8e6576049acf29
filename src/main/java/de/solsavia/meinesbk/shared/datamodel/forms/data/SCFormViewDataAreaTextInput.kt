/*
 * Text-area form view data that stores its area-input element, typed as the general
 * SCAPIFormElement, as the required override.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementAreaInputText

class SCFormViewDataAreaTextInput(element: SCAPIFormElementAreaInputText) : SCFormInputViewData(element) {
    override val element: SCAPIFormElement = element
}
