/*
 * Holds an HTML form element as view data, keeping its concrete type in a private field while
 * element returns it as a general form element.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml

class SCFormViewDataHtml (element : SCAPIFormElementHtml) : SCFormViewData(element) {
    private val htmlElement: SCAPIFormElementHtml

    init {
        this.htmlElement = element
    }

    override val element: SCAPIFormElement
        get() = htmlElement
}
