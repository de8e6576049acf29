/*
 * A layout that shows privacy content in a web cache view plus a tracking checkbox. Callers must
 * call initialize after construction: it stores the backend configuration and managers in lateinit
 * fields, then loads the web content and reveals the checkbox. Until then the checkbox stays
 * hidden. Reading those fields earlier throws UninitializedPropertyAccessException.
 */
package de.solsavia.meinesbk.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.cookies.setTrackingCookie
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.privacy.SCPrivacyManager
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration

class PrivacyContentView : LinearLayout {
    private lateinit var backendConfiguration: SCBackendConfiguration

    private lateinit var appManager: SCAppManager

    private lateinit var privacyManager: SCPrivacyManager

    private lateinit var trackingManager: SCTrackingManager

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate(context, R.layout.view_privacy_content, this)
        // Hidden at construction because its state comes from the tracking manager, which is only
        // available after initialize.
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).visibility = GONE
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.view_privacy_content, this)
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).visibility = GONE
    }

    private fun setupTrackingCheckbox() {
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).visibility = VISIBLE

        // initialize view
        val isTrackingEnabled = trackingManager.isTrackingEnabled
        // Set before the listener below is attached, so showing the initial state does not write
        // back to the manager or the cookie.
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).isChecked = isTrackingEnabled
        setOptOutText(isTrackingEnabled)

        // setup listeners
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).setOnCheckedChangeListener { _, isEnabled ->
            setOptOutText(isEnabled)
            // Each toggle is applied at once; there is no separate confirm step.
            applyTrackingSetting(isEnabled)
        }
    }

    private fun storeDependencies(
        backendConfiguration: SCBackendConfiguration,
        appManager: SCAppManager,
        privacyManager: SCPrivacyManager,
        trackingManager: SCTrackingManager
    ) {
        this.backendConfiguration = backendConfiguration
        this.appManager = appManager
        this.privacyManager = privacyManager
        this.trackingManager = trackingManager
    }

    /**
     * Reads backendConfiguration, appManager and privacyManager, so it must run only after
     * storeDependencies.
     */
    private fun loadPrivacyContent(callback: WebViewBridge) {
        findViewById<WebCacheContentView>(R.id.viewWebCacheContent).setupWebViewClient(
            callback,
            backendConfiguration,
            appManager,
            privacyManager.onlinePrivacyUrl,
            privacyManager.offlinePrivacyUrl
        )
        // Runs last, after the web view client is set up, because it reads trackingManager.
        setupTrackingCheckbox()
    }

    private fun applyTrackingSetting(isEnabled: Boolean) {
        // The manager is updated before the cookie call, which receives this same trackingManager.
        trackingManager.isTrackingEnabled = isEnabled

        val cookieManager = CookieManager.getInstance()
        cookieManager.setTrackingCookie(
            backendConfiguration,
            trackingManager,
            object : ValueCallback<Boolean?> {
                // The result is ignored, so a failed cookie write goes unreported while the
                // manager keeps the new value.
                override fun onReceiveValue(success: Boolean?) {
                    // no callback needed
                }
            }
        )
    }

    private fun setOptOutText(isTrackingEnabled: Boolean) {
        findViewById<AppCompatCheckBox>(R.id.data_privacy_cb_tracking).setText(
            if (isTrackingEnabled) {
                R.string.piwik_info_enabled
            } else {
                R.string.piwik_info_disabled
            }
        )
    }

    fun initialize(
        callback: WebViewBridge,
        backendConfiguration: SCBackendConfiguration,
        appManager: SCAppManager,
        privacyManager: SCPrivacyManager,
        trackingManager: SCTrackingManager
    ) {
        // Must come before loadPrivacyContent, which reads every field stored here.
        storeDependencies(backendConfiguration, appManager, privacyManager, trackingManager)
        loadPrivacyContent(callback)
    }
}
