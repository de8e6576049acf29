package de.solsavia.meinesbk.ui.base

/**
 * Marks a fragment that takes over the toolbar's home (up) button: the hosting activity treats
 * home like back for it and lets the fragment handle it.
 */
interface BackNavigationListener {

    /**
     * Leaves the screen the way back does; the default does nothing beyond that.
     */
    fun navigateBack() {
    }
}
