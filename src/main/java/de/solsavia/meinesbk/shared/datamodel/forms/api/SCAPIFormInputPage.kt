/*
 * Form page holding input elements; the label, identifier and button labels go to SCAPIFormPage.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIFormInputPage constructor(
    val elements: List<SCAPIFormElement>,
    label: String,
    identifier: String,
    nextButtonLabel: String,
    previousButtonLabel: String
) : SCAPIFormPage(
label,
identifier,
nextButtonLabel,
previousButtonLabel) {
}
