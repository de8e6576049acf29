package de.solsavia.meinesbk.ui.online

/**
 * Navigate-up fallback that never handles the navigation.
 */
object AlwaysFalseCondition : () -> Boolean {
    /**
     * Returning false reports navigate-up as not handled.
     */
    override fun invoke() = false
}
