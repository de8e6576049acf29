/*
 * Container that inflates a layout holding an SBKWebView and a hint view, and lets that web view
 * answer only from the WebView cache. setupWebViewClient attaches a client bound to this
 * container's hint view and hands the web view to it for loading.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.webview.client.BaseWebViewClient

class WebCacheContentView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet) :
            super(context, attrs) {
        inflate(context, R.layout.view_web_cache_content, this)
        // Inflation runs the SBKWebView setup, which sets LOAD_NO_CACHE; this assignment comes
        // afterwards and replaces it, so content is loaded from the cache without using the
        // network.
        findViewById<SBKWebView>(ResourceIds.privacy_content_web_view).settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_web_cache_content, this)
        findViewById<SBKWebView>(ResourceIds.privacy_content_web_view).settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
    }

    fun setupWebViewClient(
        callback: WebViewBridge,
        backendConfiguration: SCBackendConfiguration,
        appManager: SCAppManager,
        onlineUrl: String,
        offlineUrl: String
    ) {
        // The online and offline URLs are passed through unchanged to the base client.
        val webClient = HintWebViewClient(callback, backendConfiguration, appManager, onlineUrl, offlineUrl)
        findViewById<SBKWebView>(ResourceIds.privacy_content_web_view).webViewClient = webClient

        webClient.loadPage(findViewById<SBKWebView>(ResourceIds.privacy_content_web_view))
    }

    inner class HintWebViewClient(
        callback: WebViewBridge,
        backendConfiguration: SCBackendConfiguration,
        appManager: SCAppManager,
        onlineUrl: String,
        offlineUrl: String
    ) : BaseWebViewClient(callback, backendConfiguration, appManager, onlineUrl, offlineUrl) {
        /**
         * Looked up on every access from this container's layout, which is why the class is inner.
         */
        override val hintView: View
            get() = findViewById(ResourceIds.privacy_content_hint)
    }
}
