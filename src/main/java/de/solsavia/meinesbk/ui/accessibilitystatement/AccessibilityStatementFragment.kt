/*
 * Shows the accessibility statement in a WebCacheContentView that is given an online and an
 * offline URL from the privacy manager. onCreate takes the app manager, backend configuration and
 * privacy manager from the application, enables the options menu and tracks the screen view.
 * onViewCreated then builds a CacheWebViewClientCallback and passes it with those managers to the
 * content view. The lateinit fields are set only when sbkApplication() is non-null, and
 * onViewCreated reads them.
 */
package de.solsavia.meinesbk.ui.accessibilitystatement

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

public class AccessibilityStatementFragment : BaseWebViewFragment() {
    private lateinit var appManager: SCAppManager
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var privacyManager: SCPrivacyManager

    /**
     * Stays null when the host activity is not an AppCompatActivity; the web view client is then
     * never set up.
     */
    private var webViewCallback: CacheWebViewClientCallback? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val app = sbkApplication()
        app?.let {
            appManager = app.appManager
            backendConfiguration = app.backendConfiguration
            privacyManager = app.privacyManager
        }

        // Required for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true)
        trackingManager()?.trackView(SCTrackingView.AccessibilityStatement)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Search is shown only to logged-in users outside the interested-user group, and it is
        // inflated before the service menu, which is always added.
        sbkApplication()?.userManager?.let {
            if (it.isLoggedIn() && !it.isInInterestedUserGroup()) {
                inflater.inflate(R.menu.menu_search, menu)
            }
        }
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_accessibility_statement, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity is AppCompatActivity) {
            webViewCallback = CacheWebViewClientCallback(this, activity as AppCompatActivity, backendConfiguration)
        }
        webViewCallback?.let {
            // Uses the managers assigned in onCreate together with both statement URLs.
            view.findViewById<WebCacheContentView>(ResourceIds.webCacheContentView).setupWebViewClient(it, backendConfiguration, appManager, privacyManager.onlineAccessibilityStatementUrl, privacyManager.offlineAccessibilityStatementUrl)
        }
    }
}
