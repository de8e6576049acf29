package de.solsavia.meinesbk.shared.logic.forms.factory

/**
 * Told when the height of one html element is known.
 */
interface SCFormViewDataHtmlFactoryCallback {
    fun finishedCalculationHeight()
}
