package de.solsavia.meinesbk.ui.custom.state

/**
 * Display state of an input view: normal, or marked as failed validation.
 */
enum class ViewState {
    Normal,
    Error
}
