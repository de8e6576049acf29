/*
 * Shows the help screen as web content and tracks its display. onCreate takes the app, backend and
 * privacy managers from the application and enables the options menu. onViewCreated, which relies
 * on those fields, builds a web-view callback and sets up the web view with the online and offline
 * help URLs. onActivityResult runs and then clears the callback's pending action when the result
 * carries one particular request code.
 */
package de.solsavia.meinesbk.ui.help

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.helper.webview.callback.CacheWebViewClientCallback
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseWebViewFragment
import de.solsavia.meinesbk.ui.custom.WebCacheContentView

class HelpFragment : BaseWebViewFragment() {

    /**
     * Assigned in onCreate only when sbkApplication() returns an application.
     */
    private lateinit var appManager: SCAppManager
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var privacyManager: SCPrivacyManager

    /**
     * Stays null when the host activity is not an AppCompatActivity; then the web view is not set
     * up and no pending action runs.
     */
    private var webCallback: CacheWebViewClientCallback? = null

    companion object;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sbkApplication()?.let { app ->
            appManager = app.appManager
            backendConfiguration = app.backendConfiguration
            privacyManager = app.privacyManager
        }

        setHasOptionsMenu(true)
        trackingManager()?.trackView(SCTrackingView.Help)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The search menu is added only for logged-in users outside the interested group; the
        // service menu is always added.
        sbkApplication()?.let { app ->
            app.userManager?.let { userManager ->
                if (userManager.isLoggedIn() &&
                    !userManager.isInInterestedUserGroup()) {
                    inflater.inflate(R.menu.menu_search, menu)
                }
            }
        }
        inflater.inflate(R.menu.menu_service, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as? AppCompatActivity)?.let {
            // The callback receives this fragment and its activity together with the backend
            // configuration.
            webCallback = CacheWebViewClientCallback(this, it, backendConfiguration)
        }

        webCallback?.let { webCallback ->
            val webView = requireView().findViewById<WebCacheContentView>(ResourceIds.resourceIdLowerX0)
            // The privacy manager supplies both the online and offline help URLs.
            webView.setupWebViewClient(webCallback, backendConfiguration, appManager, privacyManager.onlineHelpUrl, privacyManager.offlineHelpUrl)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        // a dialog may pass its own request code in the result extras
        var dialogRequestCode = requestCode
        // When the extras hold ARG_DIALOG_REQUEST_CODE it replaces requestCode; with no intent, no
        // extras or no such key, requestCode is kept.
        intent?.let {
            it.extras?.let { b ->
                dialogRequestCode = b.getInt("ARG_DIALOG_REQUEST_CODE", (requestCode))
            }
        }
        // Only this code triggers the pending action, which is cleared right after running so the
        // same action cannot fire twice.
        if (dialogRequestCode == 260) {
            webCallback?.pendingAction?.invoke()
            webCallback?.pendingAction = null
        }
    }
}
