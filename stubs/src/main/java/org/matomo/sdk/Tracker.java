/*
 * Stands in for the Matomo Android tracker library (org.matomo.sdk, not served by Maven Central):
 * the tracker of one site. It keeps the user and visitor ids, honours the opt-out and records every
 * tracking call (readable through getTrackedEvents) instead of sending it to a Matomo server.
 */
package org.matomo.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Tracker {

    private static final String TAG = "MatomoTracker";
    private static final String PREF_KEY_VISITOR_ID = "tracker.visitorid";
    private static final String PREF_KEY_OPT_OUT = "tracker.optout";

    private final Matomo matomo;
    private final String apiUrl;
    private final int siteId;
    private final String name;
    private final List<TrackMe> trackedEvents = new ArrayList<>();

    private String userId;
    private final String visitorId;
    private boolean optOut;
    private long dispatchInterval = 120 * 1000;

    Tracker(Matomo matomo, TrackerBuilder config) {
        this.matomo = matomo;
        this.apiUrl = config.getApiUrl();
        this.siteId = config.getSiteId();
        this.name = config.getTrackerName();

        String storedVisitorId = matomo.getPreferences().getString(PREF_KEY_VISITOR_ID, null);
        if (storedVisitorId == null) {
            // 16 hex characters, as Matomo expects for the visitor id
            storedVisitorId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            matomo.getPreferences().edit().putString(PREF_KEY_VISITOR_ID, storedVisitorId).apply();
        }
        this.visitorId = storedVisitorId;
        this.optOut = matomo.getPreferences().getBoolean(PREF_KEY_OPT_OUT, false);
    }

    public Matomo getMatomo() {
        return matomo;
    }

    public String getAPIUrl() {
        return apiUrl;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVisitorId() {
        return visitorId;
    }

    public boolean isOptOut() {
        return optOut;
    }

    /**
     * While opted out nothing is tracked; already recorded calls are dropped.
     */
    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
        matomo.getPreferences().edit().putBoolean(PREF_KEY_OPT_OUT, optOut).apply();
        if (optOut) {
            synchronized (trackedEvents) {
                trackedEvents.clear();
            }
        }
    }

    public long getDispatchInterval() {
        return dispatchInterval;
    }

    public void setDispatchInterval(long dispatchInterval) {
        this.dispatchInterval = dispatchInterval;
    }

    public void track(TrackMe trackMe) {
        if (optOut) {
            Log.d(TAG, "opted out, not tracked: " + trackMe);
            return;
        }
        trackMe.set("idsite", String.valueOf(siteId));
        trackMe.set("_id", visitorId);
        trackMe.set("uid", userId);
        synchronized (trackedEvents) {
            trackedEvents.add(trackMe);
        }
        Log.d(TAG, "tracked: " + trackMe);
    }

    /**
     * Every call tracked so far, oldest first.
     */
    public List<TrackMe> getTrackedEvents() {
        synchronized (trackedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
        }
    }
}
