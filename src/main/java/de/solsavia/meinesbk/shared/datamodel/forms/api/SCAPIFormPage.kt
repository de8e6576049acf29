package de.solsavia.meinesbk.shared.datamodel.forms.api

/**
 * Representation of a single page of a form
 */
open class SCAPIFormPage constructor(
    val label: String,
    val identifier: String,
    val nextButtonLabel: String,
    val previousButtonLabel: String
) {
}
