package de.solsavia.meinesbk.shared.logic.forms.factory

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIForm
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm

/**
 * Builds the displayable form from the API form and wires its dependencies, validators and html
 * heights.
 */
interface SCFormFactory {
    fun createForm(fromAPIForm: SCAPIForm): SCForm

    fun createFormViewDependencies(form: SCForm)

    fun createFormViewValidators(form: SCForm)

    fun createFormViewHtmlHeight(form: SCForm, callback: SCFormFactoryHtmlHeightCallback)
}
