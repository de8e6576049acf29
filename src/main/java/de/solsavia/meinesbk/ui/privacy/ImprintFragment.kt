/*
 * Shows the imprint in a cached web content view that is given both an online and an offline URL.
 * onCreate copies the shared managers from the application object. onViewCreated builds a
 * CacheWebViewClientCallback and hands it to the view's setupWebViewClient. The callback can hold
 * a pending action, which onActivityResult runs when request code 260 comes back.
 */
package de.solsavia.meinesbk.ui.privacy

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.webview.callback.CacheWebViewClientCallback
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import kotlinx.android.synthetic.main.fragment_imprint_content.*

class ImprintFragment : Fragment() {
    companion object

    // Filled in onCreate from the application object and read in onViewCreated, so they must be
    // set before the view is created.
    private lateinit var localizedUrlManager: SCLocalizedUrlManager
    private lateinit var appManager: SCAppManager
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var privacyManager: SCPrivacyManager
    // Stays null unless the host activity is an AppCompatActivity.
    private var webViewCallback: CacheWebViewClientCallback? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Run the callback's pending action once this request returns
        if (requestCode == 260) {
            webViewCallback?.pendingAction?.invoke()
            // Cleared after running so a later result with the same code does not repeat the
            // action.
            webViewCallback?.pendingAction = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If sbkApplication() returns null, the lateinit fields stay unset and onViewCreated
        // throws on first access.
        sbkApplication()?.let {
            appManager = it.appManager
            localizedUrlManager = it.urlManager
            backendConfiguration = it.backendConfiguration
            privacyManager = it.privacyManager
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_imprint_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any other activity type leaves the callback null, and the web view is then not set up.
        val appCompatActivity = (activity as? AppCompatActivity?)

        appCompatActivity?.let {
            webViewCallback = CacheWebViewClientCallback(
                fragment = this,
                activity = it,
                backendConfiguration = backendConfiguration
            )
        }

        webViewCallback?.let { callback ->
            webCacheContentViewImprint.setupWebViewClient(
                callback = callback,
                backendConfiguration = backendConfiguration,
                appManager = appManager,
                onlineUrl = privacyManager.onlineImprintUrl,
                offlineUrl = privacyManager.offlineImprintUrl
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
