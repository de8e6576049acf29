/*
 * Hooks that a WebView client forwards: whether to take over a URL load, and HTTP error responses.
 */
package de.valvono.listener;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewClientListener {

    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
}
