/*
 * Two login outcomes, each carrying the non-null response: a result with totp and motp flags, or
 * an error.
 */
package de.solsavia.meinesbk.logic.authentication;

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ergebnis einer Anmeldung ueber den SCAPI.
 */
public interface LoginCallback {

    void onLoginResult(boolean totp, boolean motp, @NotNull SCAPILoginResponse result);

    /**
     * errorCode may be null; result is still non-null.
     */
    void onLoginError(boolean otp, @Nullable String errorCode, @NotNull SCAPILoginResponse result);
}
