/*
 * Declares the tracking backend that SCTrackingManagerImpl wraps, which calls init first and then
 * sets isOptOut.
 */
package de.solsavia.meinesbk.shared.logic.privacy

interface SCTracker {

    fun init()

    /**
     * Holds the inverse of the stored tracking-enabled preference.
     */
    var isOptOut: Boolean

    val visitorID: String

    val userID: String

    fun trackView(view: String)

    fun trackEvent(section: String, event: String, value: String? = null)

    fun trackGoal(goalId: Int, value: Float)
}
