/*
 * Told whether caching the privacy pages finished successfully.
 */
package de.solsavia.meinesbk.shared.logic.privacy

interface SCPrivacyCallback {
    fun onFinishedCaching(success: Boolean)
}
