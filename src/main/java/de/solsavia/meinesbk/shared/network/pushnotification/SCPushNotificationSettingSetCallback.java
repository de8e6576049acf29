/*
 * Callback reporting whether saving a push setting succeeded.
 */
package de.solsavia.meinesbk.shared.network.pushnotification;

public interface SCPushNotificationSettingSetCallback {
    void onSetSetting(boolean success);
}
