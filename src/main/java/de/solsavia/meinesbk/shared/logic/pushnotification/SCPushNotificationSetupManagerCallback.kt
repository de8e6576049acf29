/*
 * Told by the push setup manager when its setup is finished, or when it is about to show the
 * activation page for settings.
 */
package de.solsavia.meinesbk.shared.logic.pushnotification

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting

interface SCPushNotificationSetupManagerCallback {
    fun pushSetupManagerDidFinishSetup(setupManager: SCPushNotificationSetupManager)
    fun pushSetupManagerWillDisplayActivationPage(setupManager: SCPushNotificationSetupManager, settings: SCPushSetting)
}
