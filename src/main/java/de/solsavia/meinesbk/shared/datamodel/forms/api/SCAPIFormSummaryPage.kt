/*
 * Page subtype adding no fields; it forwards label, identifier and button labels to SCAPIFormPage.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIFormSummaryPage(
    label: String,
    identifier: String,
    nextButtonLabel: String,
    previousButtonLabel: String
) : SCAPIFormPage(
    label,
    identifier,
    nextButtonLabel,
    previousButtonLabel
) {
}
