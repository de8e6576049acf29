/*
 * Abstract base for input form view data; it adds nothing to SCFormViewData.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.data

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElement

abstract class SCFormInputViewData(
    element: SCAPIFormElement
) : SCFormViewData(element)
