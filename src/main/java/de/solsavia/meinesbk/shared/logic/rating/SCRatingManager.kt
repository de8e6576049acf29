package de.solsavia.meinesbk.shared.logic.rating

/**
 * Decides when the user is asked to rate the app.
 */
interface SCRatingManager {
    fun markAppStart()
    fun shouldAskForRating(): Boolean
    fun openStoreEntry(app: SCAppStoreManager)
    fun setAskLaterForRating()
    fun disableAppRating()
    fun resetTriggers()
}
