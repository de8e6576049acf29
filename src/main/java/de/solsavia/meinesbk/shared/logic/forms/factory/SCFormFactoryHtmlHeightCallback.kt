package de.solsavia.meinesbk.shared.logic.forms.factory

/**
 * Told once the heights of all html elements of a form are known.
 */
interface SCFormFactoryHtmlHeightCallback {
    fun onFinishedCalculation()
}
