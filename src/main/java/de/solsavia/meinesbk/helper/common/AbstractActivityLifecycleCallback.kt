/*
 * Implements every Application.ActivityLifecycleCallbacks method by writing a debug line through
 * SCLog, so a subclass only overrides the events it needs and keeps logging for the rest. A
 * subclass that overrides a callback without calling super loses that event's log line. Each
 * callback ignores its Bundle arguments and passes a fixed event name to the shared helper.
 */
package de.solsavia.meinesbk.helper.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

import de.solsavia.meinesbk.shared.logic.common.SCLog

abstract class AbstractActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logActivityEvent("onActivityCreated", activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        logActivityEvent("onActivityDestroyed", activity)
    }

    override fun onActivityPaused(activity: Activity) {
        logActivityEvent("onActivityPaused", activity)
    }

    override fun onActivityResumed(activity: Activity) {
        logActivityEvent("onActivityResumed", activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logActivityEvent("onActivitySaveInstanceState", activity)
    }

    override fun onActivityStarted(activity: Activity) {
        logActivityEvent("onActivityStarted", activity)
    }

    override fun onActivityStopped(activity: Activity) {
        logActivityEvent("onActivityStopped", activity)
    }

    /**
     * Builds "<event>: <simple class name>", for example "onActivityPaused: MainActivity"; a null
     * activity makes the name part print as null.
     */
    private fun logActivityEvent(message: String, activity: Activity?) {
        SCLog.d("AbstractActivityLivecycleCallback", message + ": " + activity?.javaClass?.simpleName)
    }

    companion object
}
