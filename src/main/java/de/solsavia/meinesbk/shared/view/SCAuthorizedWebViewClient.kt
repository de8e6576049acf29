package de.solsavia.meinesbk.shared.view

import android.webkit.HttpAuthHandler
import android.webkit.WebView

import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog

/**
 * A WebViewClient which can handle authorization(username/password) for the webserver.
 * The credentials get fetched from the app manager.
 */
open class SCAuthorizedWebViewClient(app: SCAppManager) : ErrorWebViewClient(app) {

    companion object {
        private const val TAG = "SCAuthorizedWebViewClient"
    }

    /**
     * Every challenge gets the same app credentials, whatever the host or realm. The request is
     * never cancelled.
     */
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String, realm: String) {
        SCLog.d(TAG, "onReceivedHttpAuthRequest:")
        handler.proceed(app.networkCredentials.username, app.networkCredentials.password);
    }
}
