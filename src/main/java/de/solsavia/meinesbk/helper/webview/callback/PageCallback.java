package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Seitenbesuch ist beendet.
 */
public interface PageCallback {

    /**
     * Opens the native form with the given id; id is declared non-null, so implementations need
     * not check for null.
     */
    void startFormWithId(@NotNull String id);

}
