package de.solsavia.meinesbk.shared.logic.rating

import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/**
 * Platform dependent rating checker.
 */
class RatingManager(persistenceStore: SCSettingsStore) {

    /**
     * The platform specific limitations which must be valid before
     * asking the user for a rating.
     */
    fun assertOsLimitations(): Boolean {
        // This platform adds no limits of its own, so condition #5 of shouldAskForRating never
        // blocks the prompt.
        return true
    }

    /**
     * Indicates the system to know that the app was rated.
     */
    fun onOsRating() {
        // Nothing to do
    }
}
