package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataList

/**
 * A view that shows a SCFormViewDataList.
 */
interface SCFormListView {
    fun configureListView(data: SCFormViewDataList)
}
