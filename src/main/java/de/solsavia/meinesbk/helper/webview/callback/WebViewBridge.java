package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Vereinfachte Schnittstelle für eine JavaScript-Bridge.
 */
public interface WebViewBridge {

    /**
     * @param command Befehl
     * @return <code>true</code>: Befehl ist unterstützt
     */
    boolean isSupported(@NotNull String command);

    /**
     * @param command Befehl
     * @return <code>true</code>: Befehl ist freigegeben
     */
    boolean isAllowed(@NotNull String command);

    /**
     * Führt den Befehl aus.
     *
     * @param command Befehl
     * @param params  Parameter
     * @return <code>true</code>, wenn der Befehl behandelt wurde
     */
    boolean handleRequest(@NotNull String command, @NotNull String params);

    /**
     * @param title Seitenüberschrift
     */
    void onTitle(@Nullable String title);

    /**
     * Seite geladen.
     *
     * @param url Seiten-Url
     */
    void onLoaded(@Nullable String url);

    /**
     * Fehler.
     *
     * @param reason Beschreibung
     */
    void onError(@Nullable String reason);

}
