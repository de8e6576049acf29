/*
 * Reads and writes push notification settings, each with its own callback.
 */
package de.solsavia.meinesbk.shared.network.pushnotification;

import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting;

import org.jetbrains.annotations.NotNull;

public interface SCPushNotificationSettingRequestManager {
    /**
     * The result arrives through the callback.
     */
    void requestSettings(@NotNull SCPushNotificationSettingRequestCallback callback);

    /**
     * Success is reported as a boolean on the callback.
     */
    void setSettings(@NotNull SCPushSetting setting, @NotNull SCPushNotificationSettingSetCallback callback);
}
