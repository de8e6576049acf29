/*
 * A dialog activity that shows service-number information with a button that loads instruction
 * pages into an embedded web view. onCreate takes the managers from the application, works out the
 * page URL and wires the close button, the backdrop and the instruction button. The inner callback
 * routes links from the web view: app links set a pending navigation and close the dialog with a
 * positive result, while other links may wait in pendingAction until the user confirms
 * AppLeavingDialogActivity. onResult switches back to the information panel and shows an error
 * text chosen by network state.
 */
package de.solsavia.meinesbk.ui.dialog

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.webview.callback.BaseWebViewClientCallback
import de.solsavia.meinesbk.helper.webview.callback.WebViewEvents
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.ui.custom.SBKWebView
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.AppHelper.isNetworkAvailable
import de.solsavia.meinesbk.webview.client.ProgressWebViewClient

class ServiceNumberDialogActivity : BaseDialogActivity(), View.OnClickListener, WebViewEvents {

    private lateinit var userManager: SCUserManager
    private lateinit var urlManager: SCLocalizedUrlManager
    private lateinit var appManager: SCAppManager
    private lateinit var url: String
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var universalLinkManager: SCUniversalLinkManager
    /**
     * Holds the deferred base-class isAllowed call for an external link between launching the
     * leave-app dialog and getting its result; null when nothing waits.
     */
    private var pendingAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_number_dialog)
        // The lateinit managers are only assigned here, so the lines below need sbkApplication()
        // to return non-null.
        sbkApplication()?.let {
            this.userManager = it.userManager
            this.urlManager = it.urlManager
            this.appManager = it.appManager
            this.backendConfiguration = it.backendConfiguration
            universalLinkManager = it.linkManager
            it.trackingManager.trackView(SCTrackingView.MyServicenumbers)
        }
        backEnabled = true

        // Default page URL, derived from the login URL; an URL passed in the intent replaces it
        // below.
        url = backendConfiguration.serviceNumberUrlForEnvironment(urlManager.loginUrl)
        findViewById<Button>(R.id.service_number_dialog_btn_close).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.dialog_fragment_parent_transparent).setOnClickListener(this)

        // Reads url at click time, so it loads the intent's URL when one was given.
        findViewById<Button>(R.id.btn_open_instruction_link).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_information)?.visibility = View.GONE
            findViewById<SBKWebView>(R.id.instruction_web_view)?.loadUrl(url)
        }

        findViewById<SBKWebView>(R.id.instruction_web_view).setBackgroundColor(ContextCompat.getColor(this, R.color.commonWhite))
        // This client is only handed to the web view in the intent branch below.
        val webViewClient: ProgressWebViewClient = ProgressWebViewClient(ServiceNumberWebViewClientCallback(), backendConfiguration, appManager, this)
        // The page is only loaded when a URL was passed with the intent
        intent.extras?.getString("ARGS_KEY_URL")?.let {
            // Storing the passed URL also makes the instruction button reload this same page
            // later.
            url = it
            findViewById<SBKWebView>(R.id.instruction_web_view).loadUrlIfNotBlank(webViewClient, url)
        }
    }

    override fun onLoadingStarted() {
        findViewById<ProgressBar>(R.id.instruction_view_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onLoadingFinished() {
        findViewById<ProgressBar>(R.id.instruction_view_progress_bar)?.visibility = View.GONE
    }

    /**
     * WebView client callback that keeps pages of the own portal inside the WebView.
     *
     * All external pages will be handled outside the app, but only after informing a logged-in user about this fact.
     * Links into the app are passed on as pending navigation and close the dialog.
     */
    inner class ServiceNumberWebViewClientCallback : BaseWebViewClientCallback(this@ServiceNumberDialogActivity, backendConfiguration) {

        /**
         * False when the application is unavailable, its userManager is null or the user is not
         * logged in.
         */
        private fun isUserLoggedIn(): Boolean {
            sbkApplication()?.let {
                return it.userManager?.isLoggedIn ?: false
            }
            return false
        }

        override fun handleRequest(currentUrl: String, url: String): Boolean {
            // The resolved target is left on the shared link manager, so navigation happens after
            // this dialog has closed.
            universalLinkManager.pendingNavigationLocation = universalLinkManager.targetLocationForUrl(url, userManager)
            // Returning true reports the link as handled here; the dialog then finishes 100 ms
            // later on the main thread with a positive result.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                intent.putExtras(resultExtras)
                setResult(DialogResult.POSITIVE.value, intent)
                finish()
            }, 100)
            return true
        }

        override fun isAllowed(url: String): Boolean {
            // Links that contain the portal URL of the environment return false at once, with no
            // dialog and no pending action.
            if (url.contains(backendConfiguration.meineSbkUrlForEnvironment())) {
                return false
            }

            // The base decision is captured and then run right away for logged-out users, or from
            // onActivityResult once the user confirms.
            pendingAction = { super.isAllowed(url) }
            if (isUserLoggedIn()) {
                val intent = Intent(
                    activity.baseContext,
                    AppLeavingDialogActivity::class.java
                )
                // onActivityResult matches on this 260 extra, not on the launch code 256; a result
                // without the extra falls back to 256, which matches nothing, so the action stays
                // pending.
                intent.putExtra("ARG_DIALOG_REQUEST_CODE", 260)
                launchForResult(intent, 256)
            } else {
                pendingAction?.invoke()
                pendingAction = null // clear it
            }

            // True on both paths, whatever the base decision turns out to be.
            return true
        }
    }

    /**
     * Resets to the information state: hides the progress bar, shows the panel, blanks the web
     * view and picks the message by network availability.
     */
    override fun onResult(result: String?, resultCode: Int?) {
        findViewById<View>(R.id.instruction_view_progress_bar)?.visibility = View.GONE
        findViewById<View>(R.id.layout_information)?.visibility = View.VISIBLE

        findViewById<SBKWebView>(R.id.instruction_web_view)?.loadUrl("about:blank")
        findViewById<SBKWebView>(R.id.instruction_web_view)?.invalidate()

        if (isNetworkAvailable(this)) {
            findViewById<TextView>(R.id.txt_information)?.setText(R.string.error_service_page_default)
        } else {
            findViewById<TextView>(R.id.txt_information)?.setText(R.string.error_service_page_internet)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The extra wins over the request code: a result carrying 260 matches, while data null or
        // lacking the extra gives requestCode, e.g. 256.
        val dialogRequestCode = data?.extras?.getInt("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode
        when (dialogRequestCode) {
            // the user confirmed leaving the app
            260 -> {
                // Cleared after running so a later result cannot repeat it.
                pendingAction?.invoke()
                pendingAction = null
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The close button and a tap on the transparent backdrop both end the dialog as
            // canceled.
            R.id.service_number_dialog_btn_close, R.id.dialog_fragment_parent_transparent -> {
                intent.putExtras(resultExtras)
                setResult(DialogResult.CANCELED.value, intent)
                finishWithTransition()
            }
            else -> return
        }
    }

    companion object
}
