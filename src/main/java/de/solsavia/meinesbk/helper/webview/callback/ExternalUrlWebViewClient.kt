/*
 * Handles a request itself when the UrlPolicy marks the URL as trusted or external. Otherwise it
 * falls back to the base class, which does not handle it.
 */
package de.solsavia.meinesbk.helper.webview.callback

import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

open class ExternalUrlWebViewClient(
    activity: AppCompatActivity,
    backendConfiguration: SCBackendConfiguration,
    private val callback: UrlPolicy
) : BaseWebViewClientCallback(activity, backendConfiguration) {

    companion object {}

    override fun handleRequest(currentUrl: String, url: String): Boolean {
        return when {
            callback.isTrustedUrl(url) -> {
                true
            }

            callback.isExternalUrl(url) -> {
                true
            }

            else -> super.handleRequest(currentUrl, url)
        }
    }
}
