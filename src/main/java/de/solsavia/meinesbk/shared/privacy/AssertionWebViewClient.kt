/*
 * Watches a WebView page load and reports through the callback whether the page came through
 * without relevant errors. onPageStarted clears the error flag and arms a ten-second timeout. Each
 * of the three error hooks funnels into onError, which cancels the timeout and sets the flag
 * unless the URL contains piwikstats or fonts. onPageFinished cancels the timeout and reports the
 * negated flag, and a timeout that fires reports false.
 */
package de.solsavia.meinesbk.shared.privacy

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import de.solsavia.meinesbk.shared.exception.WebResourceException
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyCallback

class AssertionWebViewClient(
        private val callback: SCPrivacyCallback
) : WebViewClient()
{
    /**
     * Set by onError for errors that are not ignored and reset at each page start, so it reflects
     * only the current load.
     */
    private var error = false

    companion object {
        private const val TAG = "AssertionWebViewClient"
    }

    private fun onError(url: String, description: String) {
        // The timeout is cancelled before the URL check, so any error report, ignored or not,
        // stops the ten-second timer.
        onFinished()
        // Example: a failing request whose URL contains fonts is only logged and leaves error
        // false, so a page that otherwise loads still reports true.
        if (url.contains("piwikstats") || url.contains("fonts")) {
            SCLog.d(TAG, "onError: ignoring $url")
            return
        }
        SCLog.d(TAG, "onError: $url not cached \n$description")
        error = true
    }

    /**
     * This is a var because onPageStarted removes the pending runnable from the old Handler and
     * then swaps in a new one for each load.
     */
    private var timeoutHandler:Handler = Handler()
    private val timeoutRunnable: Runnable = object : Runnable {
        override fun run() {
            SCLog.e(TAG, "could not load page: timeout")
            callback.onFinishedCaching(false)
        }
    }

    private fun onFinished() {
        timeoutHandler.removeCallbacks(timeoutRunnable)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        SCLog.d(TAG, "onPageFinished: asserting cache finished for $url")
        onFinished()

        callback.onFinishedCaching(!error)
    }

    override fun onPageStarted(view: WebView?, url: String?, bitmap: Bitmap?) {
        super.onPageStarted(view, url, bitmap)
        SCLog.d(TAG, "onPageStarted: asserting cache for $url")
        error = false
        timeoutHandler.removeCallbacks(timeoutRunnable)
        timeoutHandler = Handler()
        // 10000 ms: if neither onPageFinished nor an error arrives within ten seconds, the
        // runnable reports false.
        timeoutHandler.postDelayed(timeoutRunnable, 10000)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("NewApi")
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, e: WebResourceError?) {
        val path = request?.url?.path
        SCLog.e(TAG, "onReceivedError: $path", WebResourceException(path, e))
        // If the request or its URL is null, request?.url.toString() yields the text null, so
        // onError still receives a string.
        onError(request?.url.toString(), e?.description.toString())
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?)
    {
        val path = request?.url?.path
        SCLog.e(TAG, "onReceivedError: $path", WebResourceException(path, response))

        val s = request?.url.toString()
        // A missing response passes the text null as the description.
        val reasonPhrase = response?.reasonPhrase ?: "null"

        onError(s, reasonPhrase)
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?)
    {
        SCLog.e(TAG, "onReceivedError: $failingUrl", WebResourceException(failingUrl, errorCode, description))
        // A null URL or description is replaced by the text null before reaching onError.
        onError(failingUrl ?: "null", description ?: "null")
    }
}
