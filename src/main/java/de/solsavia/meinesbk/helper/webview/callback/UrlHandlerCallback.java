package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.Nullable;

/**
 * Ausgelagerte Entscheidung, ob man einen URL-Aufruf selbst behandeln will.
 */
public interface UrlHandlerCallback extends UrlPolicy {

    /**
     * @param url die aufgerufene URL
     * @return <code>true</code>: Aufruf ist verarbeitet worden
     */
    boolean shouldHandle(@Nullable String url);

}
