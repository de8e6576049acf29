package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Seitenbesuch ist beendet.
 */
public interface PageCallback {

    /**
     * pageUrl is declared non-null, so implementations need not check for null.
     */
    void onPageFinished(@NotNull String pageUrl);

}
