/*
 * Base WebView client that loads an online page when the network is available and otherwise falls
 * back to an offline page plus a hint view. Errors reported through onError trigger the same
 * fallback, but only once per client instance, guarded by errorShown. Subclasses supply hintView,
 * which is hidden again whenever the page navigates.
 */
package de.solsavia.meinesbk.webview.client

import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.view.isVisible

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.AppHelper

abstract class BaseWebViewClient(
    callback: WebViewBridge,
    backendConfiguration: SCBackendConfiguration,
    appManager: SCAppManager,
    private val onlineUrl: String,
    private val offlineUrl: String
) : CallbackWebViewClient(callback, backendConfiguration, appManager) {

    protected abstract val hintView: View
    /**
     * Set by showPrivacyHint and never cleared, so once the fallback has shown, later errors,
     * including failures of the offline page itself, do not reload it again.
     */
    private var errorShown = false

    private fun showOfflinePage(view: WebView) {
        // The offline page is loaded with caching disabled.
        view.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        view.loadUrl(offlineUrl)
    }

    private fun showPrivacyHint(view: WebView) {
        errorShown = true
        // The hint is shown only when the string resource is non-empty.
        view.context.getString(R.string.error_privacy_not_updated)
            .takeIf { it.isNotEmpty() }
            ?.let {
                hintView.isVisible = true
                hintView.findViewById<TextView>(R.id.privacy_hint_text)
                    .setText(R.string.error_privacy_not_updated)
            }
    }

    fun loadPage(webView: WebView) {
        if (AppHelper.isNetworkAvailable(webView.context)) {
            webView.loadUrl(onlineUrl)

        } else {
            // Offline on first load: shows the hint and the offline page, which also sets
            // errorShown and suppresses the fallback in onError.
            showPrivacyHint(webView)
            showOfflinePage(webView)
        }
    }

    override fun onError(view: WebView?, errorCode: Int?, description: String?, failingUrl: String?) {
        super.onError(view, errorCode, description, failingUrl)
        if (!errorShown && view != null) {
            showPrivacyHint(view)
            showOfflinePage(view)
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Any new navigation hides the hint that a previous error may have shown.
        hintView.isVisible = false
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        hintView.isVisible = false
        return super.shouldOverrideUrlLoading(view, url)
    }
}
