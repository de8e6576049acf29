/*
 * Fulfils the HTML factory contract without doing any work: reset does nothing, and
 * calculateHeight immediately reports completion to its callback without computing a height.
 */
package de.solsavia.meinesbk.forms.android

import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFormElementHtml
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataHtmlFactory
import de.solsavia.meinesbk.shared.logic.forms.factory.SCFormViewDataHtmlFactoryCallback

class NoOpHtmlFactory : SCFormViewDataHtmlFactory {
    override fun reset() = Unit

    override fun calculateHeight(apiFromElement: SCAPIFormElementHtml, callback: SCFormViewDataHtmlFactoryCallback) = callback.finishedCalculationHeight()
}
