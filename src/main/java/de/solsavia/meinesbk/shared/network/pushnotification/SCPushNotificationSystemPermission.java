/*
 * Push notification permission states: granted, denied, or not yet asked.
 */
package de.solsavia.meinesbk.shared.network.pushnotification;

public enum SCPushNotificationSystemPermission {
    GRANTED,
    DENIED,
    USER_NOT_ASKED
}
