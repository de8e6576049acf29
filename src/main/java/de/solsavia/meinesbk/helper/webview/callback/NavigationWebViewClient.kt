/*
 * Routes web view events to a JsCommandFilter and a JsBridgeCallback. Each loaded URL is forwarded
 * as a message, print URLs count as supported, and download checks replace the base external-URL
 * logic.
 */
package de.solsavia.meinesbk.helper.webview.callback

import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

open class NavigationWebViewClient(
    activity: AppCompatActivity,
    backendConfiguration: SCBackendConfiguration,
    private val callback: JsCommandFilter,
    private val navigationCallback: JsBridgeCallback
) : BaseWebViewClientCallback(activity, backendConfiguration) {

    companion object {}

    override fun onLoaded(newUrl: String?) {
        super.onLoaded(newUrl)

        newUrl?.let { urlString ->
            navigationCallback.onJsMessage(urlString)
        }
    }

    override fun isSupported(requestedUrl: String): Boolean {
        return when {
            callback.canPrint(requestedUrl) -> true
            else -> super.isSupported(requestedUrl)
        }
    }

    override fun isAllowed(url: String): Boolean {
        // The base class's external-app launch is not used here; the answer comes only from
        // canDownload.
        return callback.canDownload(url)
    }

    override fun handleRequest(currentUrl: String, url: String): Boolean {
        return when {
            // The checks short-circuit in this order, so later filters are not consulted once one
            // returns true.
            callback.canCall(currentUrl, url) ||
            callback.canNavigate(url) ||
            callback.canShare(url) ||
            callback.canOpen(url) ||
            callback.canClose(url) -> {
                true
            }
            else -> {
                super.handleRequest(currentUrl, url)
            }
        }
    }
}
