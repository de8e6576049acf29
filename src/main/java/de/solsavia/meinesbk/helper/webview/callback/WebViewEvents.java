/*
 * Extends the loading start and finish events with onResult, whose result code and request code
 * may both be null.
 */
package de.solsavia.meinesbk.helper.webview.callback;

import de.solsavia.meinesbk.helper.common.LifecycleCallback;

import org.jetbrains.annotations.Nullable;

/**
 * Ereignisse der {@link android.webkit.WebView}.
 */
public interface WebViewEvents extends LifecycleCallback {

    void onResult(@Nullable String resultCode, @Nullable Integer requestCode);
}
