/*
 * Sends a push notification token update for a user manager.
 */
package de.solsavia.meinesbk.shared.network.pushnotification;

import de.solsavia.meinesbk.shared.logic.user.SCUserManager;

import org.jetbrains.annotations.NotNull;

public interface SCPushNotificationTokenRequestManager {
    /**
     * Takes the user manager with the token; nothing is returned.
     */
    void updateToken(@NotNull SCUserManager userManager, @NotNull String token);
}
