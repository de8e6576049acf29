package de.solsavia.meinesbk.shared.logic.forms.factory

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml

/**
 * Measures the rendered height of an html form element, one element at a time.
 */
interface SCFormViewDataHtmlFactory {
    fun calculateHeight(html: SCAPIFormElementHtml, callback: SCFormViewDataHtmlFactoryCallback)

    fun reset()
}
