package de.solsavia.meinesbk.shared.datamodel.forms.view

/**
 * The text a page button shows; NONE hides the button.
 */
enum class SCFormViewPageConfigurationButtonText {
    NONE,
    PREVIOUS,
    NEXT,
    SEND
}
