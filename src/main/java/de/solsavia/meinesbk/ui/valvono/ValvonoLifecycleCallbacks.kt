/*
 * Connects activity lifecycle events to the valvono manager. initValvono must run first: it casts
 * the manager to DSApplicationInterface, stores it and calls its onCreate. After that, each
 * lifecycle callback runs the base handling and then forwards the event. On created and resumed
 * events the activity is also registered as DSLogic's current context, and the manager is
 * initialized if it is not yet. Initialization sets the license string, the app version and the
 * external files directory path.
 */
package de.solsavia.meinesbk.ui.valvono

import android.app.Activity
import android.content.Context
import android.os.Bundle
import de.valvono.DSInstanceManager
import de.valvono.app.DSApplicationInterface
import de.valvono.singleton.DSLogic
import de.valvono.utils.DSConstants
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback

/**
 * Forwards each activity lifecycle event to the valvono application interface and keeps the
 * valvono manager pointed at the current activity.
 */
class ValvonoLifecycleCallbacks : AbstractActivityLifecycleCallback() {

    /**
     * Does nothing once the manager reports itself initialized, so it is cheap to call on every
     * created or resumed event.
     */
    private fun ensureValvonoInitialized(context: Context) {
        with(DSInstanceManager.getDsManager()) {
            if (isInitialized.not()) {
                DSInstanceManager.getDsManager()
                    .setLicenseValvono(context.getString(R.string.insiders_camera_key))
                DSInstanceManager.getDsManager().setCurrentAppVersion(DSConstants.getAppVersion())
                // If getExternalFilesDir returns null, initialize is skipped and isInitialized
                // stays false, so the next created or resumed activity tries again.
                context.getExternalFilesDir(null)?.let { DSInstanceManager.getDsManager().initialize(it.absolutePath) }
            }
        }
    }

    /**
     * Stays null until initValvono runs. Before that, every forwarding call below does nothing.
     */
    private var valvonoApp: DSApplicationInterface? = null

    fun initValvono(context: Context) {
        // The same manager object serves as both the manager and the application interface; if it
        // does not implement DSApplicationInterface, this cast throws ClassCastException.
        valvonoApp = DSInstanceManager.getDsManager() as DSApplicationInterface
        valvonoApp?.onCreate(context)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        // The context is set before initialization and forwarding, so both run with this activity
        // as the current one.
        DSLogic.getInstance().setCurrentContext(activity)
        ensureValvonoInitialized(activity)
        valvonoApp?.onActivityCreated(activity, savedInstanceState)
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        valvonoApp?.onActivityDestroyed(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        valvonoApp?.onActivityPaused(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Resuming an activity that already exists makes it current again, for example when
        // returning from a later screen.
        DSLogic.getInstance().setCurrentContext(activity)
        ensureValvonoInitialized(activity)
        valvonoApp?.onActivityResumed(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        super.onActivitySaveInstanceState(activity, outState)
        valvonoApp?.onActivitySaveInstanceState(activity, outState)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        valvonoApp?.onActivityStarted(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        super.onActivityStopped(activity)
        valvonoApp?.onActivityStopped(activity)
    }
}
