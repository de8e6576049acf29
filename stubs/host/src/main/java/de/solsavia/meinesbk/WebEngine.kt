// Stand-in for the phone's WebView renderer (Robolectric shadow): loads pages from the backend stand-in.
package de.solsavia.meinesbk

import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

/**
 * The phone's web engine, which Robolectric's WebView lacks: a page that the app loads is fetched
 * from the backend stand-in with the WebView's cookies and user agent, and with the credentials the
 * app gives when the server asks for them; it is kept in the engine's cache, and the app's
 * WebViewClient hears of start, errors (an HTTP error status through onReceivedHttpError) and
 * finish on the main thread, as on a phone.
 * LOAD_CACHE_ONLY answers from the cache alone.
 */
@Implements(WebView::class)
class WebEngine : ShadowWebView() {

    @RealObject
    private lateinit var view: WebView

    @Implementation
    override fun loadUrl(url: String, headers: Map<String, String>?) {
        super.loadUrl(url, headers)
        load(url, headers ?: emptyMap())
    }

    private val main = Handler(Looper.getMainLooper())

    private fun client(): WebViewClient = webViewClient ?: WebViewClient()

    private fun load(url: String, headers: Map<String, String>) {
        main.post { client().onPageStarted(view, url, null as Bitmap?) }
        if (!url.startsWith("http")) {
            main.post { client().onPageFinished(view, url) }
            return
        }
        if (view.settings.cacheMode == WebSettings.LOAD_CACHE_ONLY) {
            if (!cache.containsKey(url)) {
                main.post { client().onReceivedError(view, WebViewClient.ERROR_UNKNOWN, "net::ERR_CACHE_MISS", url) }
            }
            main.post { client().onPageFinished(view, url) }
            return
        }
        val userAgent = view.settings.userAgentString
        Thread { fetch(url, headers, userAgent, null) }.start()
    }

    private fun fetch(url: String, headers: Map<String, String>, userAgent: String?, credentials: String?) {
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            headers.forEach { (k, v) -> connection.setRequestProperty(k, v) }
            userAgent?.let { connection.setRequestProperty("User-Agent", it) }
            CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
            credentials?.let { connection.setRequestProperty("Authorization", "Basic $it") }
            val status = connection.responseCode
            connection.headerFields["Set-Cookie"]?.forEach { CookieManager.getInstance().setCookie(url, it) }
            if (status == 401 && credentials == null && connection.getHeaderField("WWW-Authenticate") != null) {
                main.post { askForCredentials(url, headers, userAgent) }
                return
            }
            val body = (if (status < 400) connection.inputStream else connection.errorStream)?.use { String(it.readBytes()) } ?: ""
            if (status < 400) cache[url] = body
            val reason = connection.responseMessage?.takeIf { it.isNotBlank() } ?: "HTTP $status"
            main.post {
                if (status >= 400) client().onReceivedHttpError(view, request(url), WebResourceResponse("text/html", "utf-8", status, reason, emptyMap(), null))
                client().onPageFinished(view, url)
            }
        } catch (e: Exception) {
            main.post {
                client().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url)
                client().onPageFinished(view, url)
            }
        }
    }

    /** The page request as the web engine hands it to the app's WebViewClient. */
    private fun request(url: String): WebResourceRequest = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame(): Boolean = true
        override fun isRedirect(): Boolean = false
        override fun hasGesture(): Boolean = false
        override fun getMethod(): String = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    private fun askForCredentials(url: String, headers: Map<String, String>, userAgent: String?) {
        val handler = object : HttpAuthHandler() {
            override fun proceed(username: String, password: String) {
                val token = Base64.getEncoder().encodeToString("$username:$password".toByteArray())
                Thread { fetch(url, headers, userAgent, token) }.start()
            }

            override fun cancel() {
                client().onReceivedError(view, WebViewClient.ERROR_AUTHENTICATION, "HTTP 401", url)
                client().onPageFinished(view, url)
            }
        }
        client().onReceivedHttpAuthRequest(view, handler, URL(url).host, "")
    }

    companion object {
        /** Pages loaded so far, by URL: the engine's cache. */
        val cache = ConcurrentHashMap<String, String>()
    }
}
