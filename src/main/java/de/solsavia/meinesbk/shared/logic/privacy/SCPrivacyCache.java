package de.solsavia.meinesbk.shared.logic.privacy;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps copies of the privacy, imprint, help and accessibility pages for offline use.
 */
public interface SCPrivacyCache {

    void assertCacheAvailable(@NotNull String url, @NotNull SCPrivacyCallback callback);

    void cache(@NotNull String url, boolean serverAvailable, @NotNull SCPrivacyCallback callback);

    @NotNull
    String getOfflinePrivacyUrl();

    @NotNull
    String getOfflineImprintUrl();

    @NotNull
    String getOfflineHelpUrl();

    @NotNull
    String getOfflineAccessibilityStatementUrl();
}
