/*
 * Implements the privacy cache with two WebViews. One loads a URL in cache-only mode to check that
 * it is already stored, and the other loads it normally to fill the cache. Each call destroys the
 * previous WebView of its kind and builds a fresh one on the main dispatcher. The result reaches
 * the callback through AssertionWebViewClient or CacheWebViewClient. Offline pages are bundled
 * HTML assets whose URLs are built from a fixed name.
 */
package de.solsavia.meinesbk.shared.privacy

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyCache
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyCallback
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SCAndroidPrivacyCache(

        private val context: Context,
        private val app: SCAppManager,
        private val backendConfiguration: SCBackendConfiguration

) : SCPrivacyCache {

    companion object {
        private const val TAG = "SCAndroidPrivacyCache"
    }

    /**
     * These stay uninitialized until the first call. The isInitialized checks let later calls
     * destroy the previous instance before replacing it.
     */
    private lateinit var assertWebView: WebView
    private lateinit var cacheWebView: WebView

    private fun getFilePath(name: String): String {
        return "file:///android_asset/de/$name.html"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun assertCacheAvailable(url: String, callback: SCPrivacyCallback) {
        SCLog.d(TAG, "assertCacheAvailable: $url")
        // WebView must be created and used on the main thread, so the work runs on
        // Dispatchers.Main. The method returns before loading starts, and the result arrives later
        // through the callback.
        GlobalScope.launch(Dispatchers.Main) {

            if (::assertWebView.isInitialized) {
                assertWebView.destroy()
            }
            assertWebView = WebView(context)

            // LOAD_CACHE_ONLY makes the load fail for anything not already cached, and
            // AssertionWebViewClient turns that failure into a false result.
            assertWebView.settings.cacheMode = WebSettings.LOAD_CACHE_ONLY
            assertWebView.settings.javaScriptEnabled = true
            assertWebView.webChromeClient = WebChromeClient()
            assertWebView.webViewClient = AssertionWebViewClient(callback)
            assertWebView.loadUrl(url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun cache(url: String, serverAvailable: Boolean, callback: SCPrivacyCallback) {
        SCLog.d(TAG, "cache: $url with server available $serverAvailable")
        // With no server, caching is reported as failed at once, without creating a WebView.
        if (!serverAvailable) {
            callback.onFinishedCaching(false)
            return
        }

        GlobalScope.launch(Dispatchers.Main) {
            if (::cacheWebView.isInitialized) {
                cacheWebView.destroy()
            }
            cacheWebView = WebView(context)

            cacheWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            cacheWebView.settings.javaScriptEnabled = true
            // A fixed user agent string is sent with every request of the caching load.
            cacheWebView.settings.userAgentString = "OGSMobileAppRequest"
            cacheWebView.webChromeClient = WebChromeClient()
            // The client receives the same WebView so that its timeout can stop this load.
            cacheWebView.webViewClient = CacheWebViewClient(cacheWebView, app, backendConfiguration, callback)
            cacheWebView.loadUrl(url)
        }
    }

    override fun getOfflineAccessibilityStatementUrl(): String {
        return getFilePath("barrierefreiheitserklaerung")
    }

    override fun getOfflineHelpUrl(): String {
        return getFilePath("hilfe")
    }

    override fun getOfflineImprintUrl(): String {
        return getFilePath("impressum")
    }

    override fun getOfflinePrivacyUrl(): String {
        return getFilePath("datenschutz")
    }


}
