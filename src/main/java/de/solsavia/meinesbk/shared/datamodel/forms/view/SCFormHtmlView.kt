package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataHtml

/**
 * A view that shows a SCFormViewDataHtml.
 */
interface SCFormHtmlView {
    fun configureHtmlView(data: SCFormViewDataHtml)
}
