/*
 * Single hook that receives a non-null command string from the JavaScript side.
 */
package de.solsavia.meinesbk.helper.webview.callback;

import org.jetbrains.annotations.NotNull;

/**
 * JS-Kommunikation.
 */
public interface JsBridgeCallback {

    void onJsMessage(@NotNull String command);
}
