package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;

/**
 * Prüft, welche Seiten wir laden dürfen.
 */
public interface UrlPolicy {

    /**
     * @param url Seiten-Url
     * @return <code>true</code>, wenn eine Seite geladen werden darf
     */
    boolean isTrustedUrl(@NotNull String url);

    /**
     * @param url Seiten-Url
     * @return <code>true</code>, wenn die Seite extern geöffnet werden soll
     */
    boolean isExternalUrl(@NotNull String url);

}
