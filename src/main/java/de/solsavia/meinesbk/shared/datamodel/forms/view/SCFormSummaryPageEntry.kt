/*
 * Pairs a title with the view data grouped under it.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewData

class SCFormSummaryPageEntry(
    val title: String,
    val viewData: List<SCFormViewData>
)
