package de.solsavia.meinesbk.network.backend

import android.webkit.CookieManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.net.CookiePolicy
import java.net.CookieStore
import java.net.URI

/**
 * Process-wide cookie handler for java.net connections (Volley, HttpURLConnection). It keeps its
 * own store and shares cookies with the WebView CookieManager, so uploads and image loads carry the
 * same session as the web views, and session cookies set by those calls reach the web views too.
 */
class AppCookieHandler(
    store: CookieStore?,
    policy: CookiePolicy?
) : java.net.CookieManager(store, policy) {

    companion object {
        private const val TAG = "AppCookieHandler"
    }

    private fun webCookieManager(): CookieManager? = try {
        CookieManager.getInstance()
    } catch (e: Exception) {
        // The WebView provider may be missing (e.g. while it is being updated).
        SCLog.e(TAG, "webCookieManager: WebView cookies not available", e)
        null
    }

    override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {
        super.put(uri, responseHeaders)

        // Set-Cookie headers are handed on to the WebView cookies of the same URL.
        val webCookies = webCookieManager() ?: return
        responseHeaders.filterKeys {
            it.equals("Set-Cookie", ignoreCase = true) || it.equals("Set-Cookie2", ignoreCase = true)
        }.values.flatten().forEach {
            webCookies.setCookie(uri.toString(), it)
        }
    }

    override fun get(uri: URI, requestHeaders: Map<String, List<String>>): Map<String, List<String>> {
        val own = super.get(uri, requestHeaders)
        val webCookieString = webCookieManager()?.getCookie(uri.toString())
        if (webCookieString.isNullOrBlank()) {
            return own
        }

        // Cookies of this store win over WebView cookies of the same name.
        val cookies = own["Cookie"].orEmpty().flatMap { it.split(";") }.map { it.trim() }.filter { it.isNotEmpty() }
        val ownNames = cookies.map { it.substringBefore("=") }.toSet()
        val webCookies = webCookieString.split(";").map { it.trim() }
            .filter { it.isNotEmpty() && it.substringBefore("=") !in ownNames }

        val result = own.toMutableMap()
        result["Cookie"] = listOf((cookies + webCookies).joinToString("; "))
        return result
    }
}
