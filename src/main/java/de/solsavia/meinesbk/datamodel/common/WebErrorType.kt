/*
 * Sorts an HTTP status or a WebViewClient error code into three error kinds.
 */
package de.solsavia.meinesbk.datamodel.common

import android.webkit.WebViewClient

enum class WebErrorType {
    NOT_FOUND,
    INTERNET,
    SERVER;

    companion object {
        fun fromCode(status: Int): WebErrorType {
            if (status == 404) {
                return NOT_FOUND
            }
            // The checks run in order, so 404 is caught before the ranges: 503 gives SERVER and
            // 403 gives INTERNET.
            if (status >= 500) {
                return SERVER
            }
            if (status >= 300) {
                return INTERNET
            }
            
            // Anything below 300 other than these four connection errors becomes SERVER, including
            // 200.
            return when (status) {
                    WebViewClient.ERROR_TIMEOUT,
                    WebViewClient.ERROR_HOST_LOOKUP,
                    WebViewClient.ERROR_CONNECT,
                    WebViewClient.ERROR_PROXY_AUTHENTICATION -> INTERNET
                    else -> SERVER
                }

        }
    }
}
