/*
 * WebView client that passes page events and URL decisions to a WebViewBridge, on top of the
 * authorized client's behavior. Both shouldOverrideUrlLoading overloads funnel into handleUrlLoad,
 * which subclasses can override. SSL errors are turned into onError calls, so subclasses handle
 * them through the same path as other load errors.
 */
package de.solsavia.meinesbk.webview.client

import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.view.SCAuthorizedWebViewClient

open class CallbackWebViewClient(
    private val callback: WebViewBridge,
    private val backendConfiguration: SCBackendConfiguration,
    appManager: SCAppManager
) : SCAuthorizedWebViewClient(appManager, backendConfiguration) {

    protected open fun handleUrlLoad(currentUrl: String, urlToLoad: String): Boolean {
        // Allowed URLs return true at once; others return whatever the bridge's handleRequest
        // decides. In shouldOverrideUrlLoading, true tells WebView the host has taken over the URL
        // instead of loading it.
        return if (callback.isAllowed(urlToLoad)) {
            true
        } else {
            callback.handleRequest(currentUrl, urlToLoad)
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        callback.onError(view?.title)
        callback.onTitle(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        callback.onLoaded(url)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        // Reports the SSL error with code 500 and the error's text; with a null error the
        // description is the string "null" and the URL is null.
        onError(view, 500, error.toString(), error?.url)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        request?.let {
            val url = it.url.toString()
            // Returning null makes WebView fetch supported URLs itself, skipping the superclass's
            // interception.
            if (callback.isSupported(url)) {
                return null
            }
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // If the WebView has no current URL yet, for example on the first load, or the request has
        // no URL, false lets WebView load normally without consulting the bridge.
        view?.url?.let { currentUrl ->
            request?.url?.toString()?.let {
                return handleUrlLoad(currentUrl, it)
            }
        }
        return false
    }

    @Suppress("OverridingDeprecatedMember")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view?.url?.let { currentUrl ->
            url?.let {
                return handleUrlLoad(currentUrl, it)
            }
        }
        return false
    }
}
