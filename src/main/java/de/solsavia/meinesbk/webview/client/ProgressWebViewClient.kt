/*
 * Extends the callback client to report loading progress and error results to a WebViewEvents
 * listener. Start, finish and error events are forwarded after the superclass has handled them.
 */
package de.solsavia.meinesbk.webview.client

import android.graphics.Bitmap
import android.webkit.WebView

import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.helper.webview.callback.WebViewEvents
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

open class ProgressWebViewClient(
    callback: WebViewBridge,
    backendConfiguration: SCBackendConfiguration,
    appManager: SCAppManager,
    private val webViewProgressListener: WebViewEvents
) : CallbackWebViewClient(callback, backendConfiguration, appManager) {

    override fun handleUrlLoad(currentUrl: String, urlToLoad: String): Boolean {
        val handled = super.handleUrlLoad(currentUrl, urlToLoad)
        // When the bridge does not take over the URL, WebView will load it, so loading is signaled
        // early; onPageStarted signals it again, so the listener can receive onLoadingStarted
        // twice for one navigation.
        if (!handled) {
            webViewProgressListener.onLoadingStarted()
        }

        return handled
    }

    override fun onError(view: WebView?, errorCode: Int?, description: String?, failingUrl: String?) {
        super.onError(view, errorCode, description, failingUrl)
        // Passes the failing URL and code to the listener, for example 500 for SSL errors.
        webViewProgressListener.onResult(failingUrl, errorCode)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewProgressListener.onLoadingFinished()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewProgressListener.onLoadingStarted()
    }
}
