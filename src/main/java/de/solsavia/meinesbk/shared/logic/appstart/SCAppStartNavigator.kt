package de.solsavia.meinesbk.shared.logic.appstart

import de.solsavia.meinesbk.shared.datamodel.appstart.SCAppStartView

/**
 * Decides which screen follows the current one during the app start.
 */
interface SCAppStartNavigator {
    fun nextView(current: SCAppStartView): SCAppStartView
}
