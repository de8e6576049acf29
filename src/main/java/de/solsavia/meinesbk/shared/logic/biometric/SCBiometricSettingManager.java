/*
 * Declares per-user biometric state: reservations and enabled flags keyed by username, and checks
 * for one user or for any user. Loading and saving are explicit calls. readHashedUserList returns
 * hashed names, and getUserKey takes a hashed name rather than a plain one.
 */
package de.solsavia.meinesbk.shared.logic.biometric;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps which users log in with biometrics. Usernames are stored only as hashes.
 */
public interface SCBiometricSettingManager {

    void reserveBiometricFor(@NotNull String username);

    void unregisterBiometricReservation();

    void removeBiometric();

    void removeBiometricFor(@NotNull String username);

    void enableBiometricFor(@NotNull String username);

    void disableBiometricFor(@NotNull String username);

    boolean isBiometricEnabledFor(@NotNull String username);

    boolean isUserInList(@NotNull String username);

    boolean isBiometricEnabled();

    boolean isBiometricReserved();

    boolean isBiometricReservedFor(@NotNull String username);

    void load();

    void save();

    @NotNull
    Set<String> readHashedUserList();

    @NotNull
    String getUserKey(@NotNull String hashedUsername);
}
