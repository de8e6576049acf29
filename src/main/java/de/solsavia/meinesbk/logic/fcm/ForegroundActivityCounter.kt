package de.solsavia.meinesbk.logic.fcm

import android.app.Activity
import android.os.Bundle

import de.solsavia.meinesbk.helper.common.AbstractActivityLifecycleCallback
import de.solsavia.meinesbk.ui.fcm.FCMTransparentActivity

/**
 * Counts activities between creation and destruction, not visible ones. FCMTransparentActivity is
 * excluded on both sides so the count stays balanced. Activities created before registration would
 * push it below zero.
 */
class ForegroundActivityCounter : AbstractActivityLifecycleCallback() {
    var activeCount: Int = 0
        private set

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityCreated(activity, savedInstanceState)
        // Do not count [FCMTransparentActivity] because they are internally used to show push dialogs
        if (activity !is FCMTransparentActivity) {
            activeCount++
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        super.onActivityDestroyed(activity)
        // Do not count [FCMTransparentActivity] because they are internally used to show push dialogs
        if (activity !is FCMTransparentActivity) {
            activeCount--
        }
    }
}
