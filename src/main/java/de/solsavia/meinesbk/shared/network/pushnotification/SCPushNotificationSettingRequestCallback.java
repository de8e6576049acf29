/*
 * Callback that receives the push notification settings.
 */
package de.solsavia.meinesbk.shared.network.pushnotification;

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting;

import org.jetbrains.annotations.Nullable;

public interface SCPushNotificationSettingRequestCallback {
    /**
     * pushSetting may be null, so handlers must check it.
     */
    void onReceiveSetting(@Nullable SCPushSetting pushSetting);
}
