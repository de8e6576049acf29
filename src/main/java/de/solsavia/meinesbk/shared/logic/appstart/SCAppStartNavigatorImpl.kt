/*
 * Picks the next app-start screen from the current one. Splash leads to privacy until privacy is
 * accepted and the crash reporting choice is set, then on as privacy does; privacy leads to the
 * introduction while introManager has something to show, otherwise to main.
 */
package de.solsavia.meinesbk.shared.logic.appstart

import de.solsavia.meinesbk.shared.datamodel.appstart.SCAppStartView
import de.solsavia.meinesbk.shared.logic.introduction.SCIntroductionManager
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager

class SCAppStartNavigatorImpl<T> constructor(
    private val privacyManager: SCPrivacyManager,
    private val crashlyticsManager: SCCrashlyticsManager,
    private val introManager: SCIntroductionManager<T>
) : SCAppStartNavigator {

    private fun nextViewForSplash(): SCAppStartView {
        // Either a missing privacy acceptance or an unset crash reporting choice is enough to show
        // PRIVACY.
        return if (!privacyManager.privacyAccepted || !crashlyticsManager.isSet()) {
            SCAppStartView.PRIVACY
        } else {
            nextViewForPrivacy()
        }
    }

    /**
     * The introduction (tutorial or what's new) follows the privacy screen while it has something
     * to show.
     */
    private fun nextViewForPrivacy(): SCAppStartView {
        return if (introManager.shouldDisplayIntroduction()) {
            SCAppStartView.INTRO
        } else {
            SCAppStartView.MAIN
        }
    }

    /**
     * INTRO, MAIN and any other screen lead straight to MAIN.
     */
    override fun nextView(current: SCAppStartView): SCAppStartView {
        return when (current) {
            SCAppStartView.SPLASH -> { nextViewForSplash() }
            SCAppStartView.PRIVACY -> { nextViewForPrivacy() }
            else -> { SCAppStartView.MAIN }
        }
    }
}
