package de.solsavia.meinesbk.shared.logic.privacy

/**
 * URLs of the privacy related pages, the user's privacy consent and the offline copies of the
 * pages.
 */
interface SCPrivacyManager {
    val onlinePrivacyUrl: String
    val offlinePrivacyUrl: String
    val onlineImprintUrl: String
    val offlineImprintUrl: String
    val onlineHelpUrl: String
    val offlineHelpUrl: String
    val onlineAccessibilityStatementUrl: String
    val offlineAccessibilityStatementUrl: String

    val isCacheTimedOut: Boolean

    var privacyAccepted: Boolean

    fun cachePrivacyPages(isOnline: Boolean, callback: SCPrivacyCallback)
}
