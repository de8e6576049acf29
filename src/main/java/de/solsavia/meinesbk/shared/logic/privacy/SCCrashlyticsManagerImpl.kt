/*
 * Keeps the crash-reporting choice in the settings store and mirrors it to the fabric manager.
 * initialize reapplies the stored value, which reads false until setEnabled has run.
 */
package de.solsavia.meinesbk.shared.logic.privacy

import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

public class SCCrashlyticsManagerImpl(
    private val store: SCSettingsStore,
    private val fabric: SCFabricManager
) : SCCrashlyticsManager {

    private companion object {
        private const val KEY_CRASHLYTICS_SET = "SC_KEY_CRASHLYTICS_SET"
        private const val KEY_CRASHLYTICS_KEY = "SC_KEY_CRASHLYTICS_ENABLED"
    }

    public override fun isSet(): Boolean {
        return store.getBoolean(KEY_CRASHLYTICS_SET, false)
    }

    public override fun isEnabled(): Boolean {
        return store.getBoolean(KEY_CRASHLYTICS_KEY, false)
    }

    public override fun setEnabled(enabled: Boolean) {
        fabric.setEnabled(enabled)

        // Both keys are written in one edit, so isSet becomes true together with the stored
        // choice.
        store.edit()
            .put(enabled, KEY_CRASHLYTICS_KEY)
            .put(true, KEY_CRASHLYTICS_SET)
            .apply()
    }

    public override fun initialize() {
        fabric.setEnabled(isEnabled())
    }
}
