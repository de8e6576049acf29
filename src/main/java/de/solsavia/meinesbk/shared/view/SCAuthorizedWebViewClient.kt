package de.solsavia.meinesbk.shared.view

import android.net.Uri
import android.webkit.HttpAuthHandler
import android.webkit.WebView

import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

/**
 * A WebViewClient which can handle authorization(username/password) for the webserver.
 * The credentials get fetched from the app manager and go to the backend's hosts only.
 */
open class SCAuthorizedWebViewClient(app: SCAppManager, private val backendConfiguration: SCBackendConfiguration) : ErrorWebViewClient(app) {

    companion object {
        private const val TAG = "SCAuthorizedWebViewClient"
    }

    /**
     * A challenge from one of the backend's hosts gets the app credentials; any other host's
     * request is cancelled.
     */
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String, realm: String) {
        SCLog.d(TAG, "onReceivedHttpAuthRequest:")
        val backendHosts = listOf(backendConfiguration.apiUrlForEnvironment(), backendConfiguration.meineSbkUrlForEnvironment(),
            backendConfiguration.sbkOrgUrlForEnvironment()).map { Uri.parse(it).host }
        if (host in backendHosts) {
            handler.proceed(app.networkCredentials.username, app.networkCredentials.password);
        } else {
            handler.cancel()
        }
    }
}
