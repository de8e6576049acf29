/*
 * Turns Crashlytics crash-data collection on or off whenever the shared privacy layer asks, and
 * logs each change.
 */
package de.solsavia.meinesbk.analytics

import android.content.Context

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCFabricManager

class FabricManager(private val context: Context) : SCFabricManager {
    /**
     * Enables or disables Crashlytics data collection.
     */
    override fun setEnabled(enabled: Boolean) {
        SCLog.d("FabricManager", "setEnabled: $enabled")
        // The setting goes to the shared Firebase instance, so it affects the whole process and
        // not just this object.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enabled)
    }

    companion object

}
