/*
 * Filters WebView load failures and HTTP error responses and passes only the relevant ones to the
 * overridable onError hook. Both WebViewClient callbacks first call the superclass. They then give
 * shouldHandleErrorResponse the request URL, a description and a code, and call onError with the
 * same values only when it returns true. Outside LIVE and LIVE_DEBUG, 401 responses are dropped,
 * as are null URLs and URLs that look like tracking or static assets. Everything else is logged as
 * an error and handled.
 */
package de.solsavia.meinesbk.shared.view

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.net.HttpURLConnection

open class ErrorWebViewClient(protected val app: SCAppManager) : WebViewClient() {

    companion object {
        private const val TAG = "ErrorWebViewClient"
    }
    /**
     * Determines whether a HTTP Error Response should be handled.
     *
     * @param url The url which should be requested by the HTML element.
     * @param cause the root cause if available otherwise null
     * @param code The http error code.
     * @return True if the error should be handled, otherwise false.
     */
    private fun shouldHandleErrorResponse(url: String?, cause: String?, code: Int?): Boolean {
        // In any environment other than LIVE or LIVE_DEBUG, a 401 is ignored before the URL is
        // looked at, e.g. code 401 in a test environment returns false for any page.
        if(app.environment != SCEnvironment.LIVE && app.environment != SCEnvironment.LIVE_DEBUG && code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            SCLog.d(TAG, "shouldHandleErrorResponse: ignoring $code\n for url: $url")
            return false
        }

         // Without a URL the error cannot be classified, so it is ignored.
         url ?: run {
             SCLog.d(TAG, "shouldHandleErrorResponse: ignoring $code\n for unknown url")
             return false
         }

        return when {
            url.contains("piwik") -> false
            url.contains(".css") -> false
            url.contains(".ico") -> false
            url.contains(".font") -> false
            url.contains(".woff") -> false
            url.contains(".js") -> false
            else -> {
                SCLog.e(TAG, "shouldHandleErrorResponse: url: $url\ncode: $code\ncause: $cause")
                true
            }
        }.also { handled ->
            if (!handled) {
                SCLog.d(TAG, "shouldHandleErrorResponse: ignoring $code\n for url: $url")
            }
        }
    }

    /**
     * Override in subclasses to handle the Error.
     */
    protected open fun onError(view: WebView?, code: Int?, description: String?, url: String?) {
        SCLog.d(TAG, "onError: ")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // For load failures the code is one of the negative WebViewClient ERROR_* constants, not
        // an HTTP status, so the 401 check never matches here.
        val needsHandling = shouldHandleErrorResponse(request?.url?.toString(), error?.description?.toString(), error?.errorCode)
        if (needsHandling) {
            onError(view, error?.errorCode, error?.description?.toString(), request?.url?.toString())
        }
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
        // HTTP errors pass the status code, e.g. 404, with the server's reason phrase as the
        // description.
        val needsHandling = shouldHandleErrorResponse(request?.url?.toString(), errorResponse?.reasonPhrase, errorResponse?.statusCode)
        if (needsHandling) {
            onError(view, errorResponse?.statusCode, errorResponse?.reasonPhrase, request?.url?.toString())
        }
    }
}
