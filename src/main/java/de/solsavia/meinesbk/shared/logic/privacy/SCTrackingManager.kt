package de.solsavia.meinesbk.shared.logic.privacy

import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView

/**
 * Interface to access the tracking manager for the core framework.
 */
interface SCTrackingManager {

    /**
     * In SCTrackingManagerImpl this initialises the tracker and applies the stored or default
     * tracking choice to it.
     */
    fun init()

    /**
     * Determines, if the user wants to be tracked.
     */
    var isTrackingEnabled: Boolean

    /**
     * An identifier for the visitor (User).
     */
    val visitorID: String

    /**
     * An identifier for the user.
     */
    val userID: String

    /**
     * Track a user event for the given view.
     *
     * @param section The view in which the interaction took place
     * @param event A user event
     * @param value The value of the user event
     */
    fun trackEvent(section: SCTrackingView, event: SCTrackingEvent, value: String? = null)

    /**
     * Track a user event.
     *
     * @param section The view name in which the interaction took place
     * @param event A user event
     * @param value The value of the user event
     */
    fun trackEvent(section: String, event: String, value: String? = null)

    /**
     * Track a view.
     *
     * @param section The view which should be tracked
     */
    fun trackView(section: SCTrackingView)

    /**
     * Track an action goal.
     *
     * @param goalId identifier of the goal
     * @param value  amount of the goal
     */
    fun trackGoal(goalId: Int, value: Float)

    companion object {
        // Settings key for the user's tracking choice. While it is unset, SCTrackingManagerImpl
        // falls back to its defaultEnabled value.
        const val SC_KEY_TRACKING_ENABLED = "SC_KEY_TRACKING_ENABLED"
    }
}
