package de.solsavia.meinesbk.ui.base

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.f.lifecycle.Resettable
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.webview.callback.BaseWebViewClientCallback
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.helper.webview.callback.WebViewEvents
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.custom.SBKWebView
import de.solsavia.meinesbk.webview.client.ProgressWebViewClient

/**
 * Base fragment for all screens that show one portal page in a [SBKWebView] (layout
 * fragment_webview). It wires the web view to a [ProgressWebViewClient] with the callbacks of the
 * subclass and to the file chooser [WebChromeClient], and loads [getStartUrl] once the view exists.
 * Back goes back in the web history first.
 */
abstract class BaseWebViewFragment2 : BaseFragment(), WebViewEvents, Resettable {

    /**
     * Backend hosts of the current environment, taken from the application in onCreate.
     */
    lateinit var backendConfiguration: SCBackendConfiguration
        private set

    /**
     * Localized portal paths, taken from the application in onCreate.
     */
    lateinit var urlManager: SCLocalizedUrlManager
        private set

    private var appManager: SCAppManager? = null

    /**
     * Serves the file inputs of the page; it stays the same for the fragment's lifetime, so a
     * pending file request survives a permission dialog.
     */
    private val chromeClient: WebChromeClient by lazy { WebChromeClient(this) }

    /**
     * Run once on the result of the next dialog, by its answer; both are dropped afterwards.
     */
    private var positiveCallback: (() -> Unit)? = null
    private var negativeCallback: (() -> Unit)? = null

    private val webView: SBKWebView?
        get() = view?.findViewById(R.id.webview_sbk)

    /**
     * URL loaded when the view is created. A blank URL loads nothing.
     */
    abstract fun getStartUrl(): String

    /**
     * Bridge that decides how the pages' links are handled. Null falls back to the default
     * handling, which opens external links outside the app.
     */
    open fun createWebViewCallbacks(): WebViewBridge? = null

    /**
     * Called for links that leave the portal. True when the link was taken care of.
     */
    open fun didHandleExternalUrl(url: String): Boolean = false

    fun getEnvironment(): SCBackendConfiguration = backendConfiguration

    open fun loadUrl(url: String) {
        webView?.loadUrlIfNotBlank(null, url)
    }

    fun setPositiveCallback(callback: () -> Unit) {
        positiveCallback = callback
    }

    fun setNegativeCallback(callback: () -> Unit) {
        negativeCallback = callback
    }

    /**
     * Asks for the permissions the file chooser needs; the pending file request goes on in
     * onRequestPermissionsResult.
     */
    fun requestFilePermissions(permissions: Array<String>) {
        requestPermissions(permissions, FILE_PERMISSION_REQUEST_CODE)
    }

    // region WebViewEvents
    override fun onLoadingStarted() {
        // no loading indicator by default
    }

    override fun onLoadingFinished() {
        // no loading indicator by default
    }

    override fun onResult(value: String?, code: Int?) {
        SCLog.d(TAG, "onResult: $code for $value")
    }
    // endregion

    // region Resettable
    override fun isReady(): Boolean {
        return webView?.canGoBack() ?: false
    }

    override fun reset() {
        webView?.goBack()
    }
    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sbkApplication()?.let { app ->
            backendConfiguration = app.backendConfiguration
            urlManager = app.urlManager
            appManager = app.appManager
        } ?: SCLog.e(TAG, "onCreate: can not access application")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val web = view.findViewById<SBKWebView>(R.id.webview_sbk)
        val bridge = createWebViewCallbacks()
            ?: (activity as? AppCompatActivity)?.let { BaseWebViewClientCallback(it, backendConfiguration) }
        val manager = appManager
        if (bridge != null && manager != null) {
            web.webViewClient = ProgressWebViewClient(bridge, backendConfiguration, manager, this)
        }
        web.webChromeClient = chromeClient
        loadUrl(getStartUrl())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val code = data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode
        // the file chooser is started with 256 and its result carries no dialog code
        if (code == FILE_CHOOSER_REQUEST_CODE || code == 256) {
            chromeClient.onFileChooserResult(data?.data, resultCode)
        } else if (positiveCallback != null || negativeCallback != null) {
            val positive = positiveCallback
            val negative = negativeCallback
            positiveCallback = null
            negativeCallback = null
            when (DialogResult.fromValue(resultCode)) {
                DialogResult.POSITIVE -> positive?.invoke()
                DialogResult.NEGATIVE -> negative?.invoke()
                else -> {}
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != FILE_PERMISSION_REQUEST_CODE) return
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        val ctx = context
        if (granted && ctx != null) {
            chromeClient.startIntents(ctx)
        } else {
            // answers the page's pending file request with nothing
            chromeClient.onFileChooserResult(null, Activity.RESULT_CANCELED)
        }
    }

    override fun onDestroyView() {
        webView?.stopLoading()
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "BaseWebViewFragment2"
        private const val FILE_CHOOSER_REQUEST_CODE = 368
        // below 256: OnlineActivity hands on only the low 8 bits of a permission request code
        private const val FILE_PERMISSION_REQUEST_CODE = 112
    }
}
