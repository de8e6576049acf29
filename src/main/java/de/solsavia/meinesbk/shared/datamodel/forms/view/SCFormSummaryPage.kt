/*
 * Summary page listing titled groups of view data, with a default page title and identifier.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

class SCFormSummaryPage(
    formViewData: List<SCFormSummaryPageEntry> = emptyList(),
    formTitle: String,
    pageTitle:String="Summary step",
    identifier:String="summarypage-1"
) : SCFormPage(
    formTitle = formTitle, pageTitle=pageTitle,
    identifier = identifier
) {
    /**
     * Can be replaced after construction.
     */
    var allFormViewData: List<SCFormSummaryPageEntry> = formViewData
}
