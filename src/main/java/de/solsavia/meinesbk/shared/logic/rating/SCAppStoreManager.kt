package de.solsavia.meinesbk.shared.logic.rating

/**
 * Opens the store page of the app for a rating.
 */
interface SCAppStoreManager {
    fun startStoreRating()
}
