/*
 * Drives a caching page load and reports through the callback whether it succeeded. Errors
 * delivered through onError set hasError. A ten-second timeout armed in onPageStarted also sets
 * hasError and stops loading on the WebView. onPageFinished cancels the timeout and passes the
 * negated flag to the callback, so a timeout reaches the callback only through a later
 * onPageFinished.
 */
package de.solsavia.meinesbk.shared.privacy

import android.graphics.Bitmap
import android.os.Handler
import android.webkit.WebView

import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyCallback
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.view.SCAuthorizedWebViewClient

class CacheWebViewClient(
        private val webView: WebView,
        app: SCAppManager,
        backendConfiguration: SCBackendConfiguration,
        private val callback: SCPrivacyCallback
) : SCAuthorizedWebViewClient(app, backendConfiguration)
{
    /**
     * Nothing in this client resets it, so once it is set every later onPageFinished reports
     * false.
     */
    private var hasError = false

    companion object {
        private const val TAG = "CacheWebViewClient"
    }

    private val timeoutHandler = Handler()
    /**
     * On timeout, loading is stopped and marked as failed. The callback is not called from here.
     */
    private val timeoutRunnable = object : Runnable {
        override fun run() {
            hasError = true
            webView.stopLoading()
        }
    }

    private fun onFinished() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onError(view: WebView?, code: Int?, description: String?, failingUrl: String?) {
        SCLog.e(TAG, "onError: $failingUrl\n$description\n code: $code")
        hasError = true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // removeCallbacks drops every pending post of the runnable, including those from several
        // page starts.
        onFinished()
        SCLog.d(TAG, "onPageFinished: for url: $url")
        callback.onFinishedCaching(!hasError)
    }

    override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(view, url, bitmap)
        SCLog.d(TAG, "onPageStarted: for url: $url")
        // Each page start posts the runnable again. 10000 ms means it fires ten seconds later
        // unless onPageFinished removes it first.
        timeoutHandler.postDelayed(timeoutRunnable, 10000)
    }
}
