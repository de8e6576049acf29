/*
 * Holds the texts for the next and previous navigation buttons.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

class SCFormViewPageConfiguration(
    val nextButtonText: SCFormViewPageConfigurationButtonText,
    val previousButtonText: SCFormViewPageConfigurationButtonText
)
