package de.solsavia.meinesbk.shared.logic.user;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation;
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the session of the logged-in user and why the last logout happened.
 */
public interface SCUserManager {

    /**
     * Null while nobody is logged in.
     */
    @Nullable
    SCUserData getUserData();

    boolean isLoggedIn();

    boolean isInInterestedUserGroup();

    /**
     * Returns the last logout information and resets it, so each cause is read once.
     */
    @NotNull
    SCLogoutInformation getLogoutInformation();

    void onLogin(@NotNull SCUserData userData);

    void onLogout(@NotNull SCLogoutInformation logoutInfo);
}
