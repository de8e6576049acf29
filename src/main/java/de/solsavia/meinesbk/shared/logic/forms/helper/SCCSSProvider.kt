package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Supplies the stylesheet that html form content is shown with.
 */
interface SCCSSProvider {
    fun provideCSS(): String
}
