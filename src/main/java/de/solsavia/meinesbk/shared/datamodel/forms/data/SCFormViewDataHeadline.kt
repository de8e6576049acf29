/*
 * Wraps a headline form element as view data, passing it to the base class and returning it again
 * through the overridden element property.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHeadline

class SCFormViewDataHeadline (element: SCAPIFormElementHeadline): SCFormViewData(element) {
    private val headlineElement: SCAPIFormElementHeadline

    init {
        this.headlineElement = element
    }

    override val element: SCAPIFormElement
        get() = headlineElement
}
