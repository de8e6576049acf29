package de.solsavia.meinesbk.shared.logic.privacy

import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

/**
 * The [SCTrackingManagerImpl] acts as a common interface for tracking information.
 *
 * A reference of the [SCTracker] object needs to be passed to the constructor in order to access the tracking
 * methods. Tracking can be disabled by user preference; whether it is enabled by default is passed to the
 * constructor.
 */
class SCTrackingManagerImpl(private val defaultEnabled: Boolean, private val tracker: SCTracker, private val store: SCSettingsStore) : SCTrackingManager {

    override fun init() {
        tracker.run {
            // Inside run, init() resolves to tracker.init() because the receiver takes precedence;
            // this is not a recursive call.
            init()
            // isOptOut is the tracker's and isTrackingEnabled is this manager's. Opt-out is the
            // inverse of the stored or default setting.
            isOptOut = !isTrackingEnabled
        }
    }

    override fun trackEvent(section: SCTrackingView, event: SCTrackingEvent, value: String?) {
        trackEvent(section.identifier, event.identifier, value)
    }

    override fun trackEvent(section: String, event: String, value: String?) {
        tracker.trackEvent(section, event, value)
    }

    override fun trackView(section: SCTrackingView) {
        tracker.trackView(section.identifier)
    }

    override fun trackGoal(goalId: Int, value: Float) {
        tracker.trackGoal(goalId, value)
    }

    override val visitorID: String
        get() = tracker.visitorID

    override val userID: String
        get() = tracker.userID

    override var isTrackingEnabled: Boolean
        get() {
            // Returns defaultEnabled until the setter has stored a value.
            return store.getBoolean(SCTrackingManager.SC_KEY_TRACKING_ENABLED, defaultEnabled)
        }
        set(enabled) {
            // The tracker is updated before the preference is saved, so it sees the change at
            // once. Later init() calls read the saved value.
            tracker.isOptOut = !enabled

            // Update preference
            store.edit()
                .put(enabled, SCTrackingManager.SC_KEY_TRACKING_ENABLED)
                .apply()
        }
}
