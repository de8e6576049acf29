/*
 * Sends app analytics to Matomo through the shared tracker interface. One Matomo tracker is built
 * in the constructor from the tracking domain, site id, user id and dispatch interval in app
 * resources. The event, goal and screen calls and the opt-out flag all go through that tracker.
 */
package de.solsavia.meinesbk.analytics

import android.content.Context

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.shared.logic.privacy.SCTracker

import org.matomo.sdk.Matomo
import org.matomo.sdk.Tracker
import org.matomo.sdk.TrackerBuilder
import org.matomo.sdk.extra.TrackHelper

class MatomoTracker(context: Context) : SCTracker {


    override fun init() {
    }


    private val tracker: Tracker

    /**
     * This block runs at construction, so the tracker is ready before any member is used. The
     * separate init() does not need to be called first.
     */
    init {
        val trackingDomain = context.getString(R.string.tracking_domain)
        val siteId = context.resources.getInteger(R.integer.tracking_site_id)

        val matomo = Matomo.getInstance(context)
        tracker = TrackerBuilder.createDefault(trackingDomain, siteId).build(matomo)

        // user id and dispatch interval come from resources
        tracker.userId = context.getString(R.string.tracking_user_id)
        tracker.dispatchInterval = context.resources.getInteger(R.integer.tracking_dispatch_interval).toLong()
    }

    override val userID: String get() = tracker.userId
    override val visitorID: String get() = tracker.visitorId

    /**
     * Reads and writes the tracker's own opt-out flag, so no separate copy of the setting can get
     * out of step.
     */
    override var isOptOut: Boolean
        get() = tracker.isOptOut
        set(optOut) {
            tracker.isOptOut = optOut
        }

    override fun trackEvent(section: String, event: String, name: String?) {
        // The section becomes the Matomo category, name becomes the action (an empty string when
        // null) and event becomes the event name.
        TrackHelper.track().event(section, name ?: "").name(event).with(tracker)
    }

    override fun trackGoal(goalId: Int, price: Float) {
        TrackHelper.track().goal(goalId).revenue(price).with(tracker)
    }

    override fun trackView(section: String) {
        TrackHelper.track().screen(section).title(section).with(tracker)
    }
}
