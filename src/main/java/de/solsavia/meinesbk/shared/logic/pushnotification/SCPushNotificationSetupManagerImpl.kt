/*
 * Runs a push setup flow that finishes once. It checks the system permission and decides whether
 * to show an activation page. It then sends the user's choice to the backend and records in the
 * settings store that setup is done. startSetup must come first because it assigns the lateinit
 * callback, and any earlier call that reaches callback throws. The calls arrive in this order:
 * startSetup, then the system setting manager calls receivePushNotificationPermission, which
 * either finishes or asks the callback to display the page. From the page, onActivationPageResult
 * sends the request, and onSetSetting then finishes the setup.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingRequestManager
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSettingSetCallback
import de.solsavia.meinesbk.shared.network.pushnotification.SCPushNotificationSystemPermission
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore

class SCPushNotificationSetupManagerImpl(
    private val pushNotificationSettingRequestManager: SCPushNotificationSettingRequestManager,
    private val pushNotificationSystemSettingManager: SCPushNotificationSystemSettingManager,
    private val store: SCSettingsStore
) : SCPushNotificationSetupManager,
    SCPushNotificationSystemSettingPermissionCallback,
    SCPushNotificationSettingSetCallback {
    companion object {
        private const val TAG = "SCPushNotificationSetupManagerImpl"
    }

    /**
     * startSetup assigns this field and each new call replaces it, so results go to the most
     * recent caller.
     */
    private lateinit var callback: SCPushNotificationSetupManagerCallback

    private fun finishSetup() {
        SCLog.d(TAG, "finishSetup:")
        setSetupFlag()
        callback.pushSetupManagerDidFinishSetup(this)
    }

    private fun isFirstSetup(): Boolean {
        // Only whether the key exists matters; its stored value is never read.
        return !store.contains("SC_KEY_PUSH_NOTIFICATION_SETUP")
    }

    private fun setSetupFlag() {
        val key = "SC_KEY_PUSH_NOTIFICATION_SETUP"
        store.edit().put(
            value = true,
             key = key
        ).apply()
    }

    override fun onActivationPageResult(setting: SCPushSetting) {
        SCLog.d(TAG, "onActivationPageResult:")
        pushNotificationSettingRequestManager.setSettings(setting, this)
    }

    override fun onSetSetting(success: Boolean) {
        SCLog.d(TAG, "onSetSettings: $success")
        // The setup finishes whether or not the request succeeded, so a failed save still sets the
        // setup flag.
        finishSetup()
    }

    override fun receivePushNotificationPermission(permission: SCPushNotificationSystemPermission, setting: SCPushSetting) {
        // Unset feature settings take precedence over the permission state, so the page appears
        // even after an earlier setup has finished.
        if (setting.hasUnsetFeatureSetting()) {
            SCLog.d(TAG, "receivePushNotificationPermission: user has unset settings - showing activation page")
            callback.pushSetupManagerWillDisplayActivationPage(this, setting)
        } else if (permission == SCPushNotificationSystemPermission.USER_NOT_ASKED && isFirstSetup()) {
            SCLog.d(TAG, "receivePushNotificationPermission: (ios) user was not asked for permission and it is first app start - showing activation page")
            callback.pushSetupManagerWillDisplayActivationPage(this, setting)
        } else {
            SCLog.d(TAG, "receivePushNotificationPermission: user has done setup - finishing setup")
            finishSetup()
        }
    }

    override fun startSetup(settings: SCPushSetting, callback: SCPushNotificationSetupManagerCallback) {
        SCLog.d(TAG, "startSetup:")
        this.callback = callback
        pushNotificationSystemSettingManager.checkIfAppCanDisplayPushNotifications(this, settings)
    }
}
