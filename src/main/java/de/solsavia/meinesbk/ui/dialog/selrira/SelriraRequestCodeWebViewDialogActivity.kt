/*
 * Hosts a web view that loads the server's request-code page for two-factor setup and finishes as
 * soon as the page navigates somewhere meaningful. onCreate copies the backend configuration and
 * managers from the application object, builds the start URL and hands a RequestCodeUrlCallback to
 * a ProgressWebViewClient, which reports back through the WebViewEvents methods here. The callback
 * ends the dialog on three kinds of URL. The management index action cancels via onBackPressed,
 * while the devices page or any start-page URL stores a pending navigation target and finishes
 * with POSITIVE. Load errors swap the progress bar for an error panel whose button retries.
 */
package de.solsavia.meinesbk.ui.dialog.selrira

import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.datamodel.common.WebErrorType
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.webview.callback.BaseWebViewClientCallback
import de.solsavia.meinesbk.helper.webview.callback.WebViewEvents
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLocalizedUrlManager
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseDialogActivity
import de.solsavia.meinesbk.webview.client.ProgressWebViewClient

import kotlinx.android.synthetic.main.activity_activation_request_code.*

class SelriraRequestCodeWebViewDialogActivity : BaseDialogActivity(), WebViewEvents {

    // region Members
    private lateinit var backendConfiguration: SCBackendConfiguration
    private lateinit var appManager: SCAppManager
    private lateinit var linkManager: SCUniversalLinkManager
    private lateinit var urlManager: SCLocalizedUrlManager
    private lateinit var userManager: SCUserManager
    // endregion

    // region WebViewEvents
    override fun onResult(url: String?, errorCode: Int?) {
        selrira_webview_view_progress_bar_container?.visibility = View.GONE

        // show error view
        selrira_webview_view_error_container?.visibility = View.VISIBLE

        // A null error code is treated as 404. Only INTERNET and SERVER replace the title and
        // message text; any other type leaves whatever text the views already hold.
        when (WebErrorType.fromCode(errorCode ?: 404)) {
            WebErrorType.INTERNET -> {
                webViewErrorTitle.text = getString(R.string.error_internet_connection_title)
                webViewErrorContent.text = getString(R.string.error_internet_connection_message)
            }
            WebErrorType.SERVER -> {
                webViewErrorTitle.text = getString(R.string.error_common_no_response_title)
                webViewErrorContent.text = getString(R.string.error_common_no_response_message)
            }
            else -> {
            }
        }

        // reload on button click, falling back to the start page
        selrira_webview_view_error_button?.setOnClickListener {
            selrira_webview_view_error_container?.visibility = View.GONE

            // A null or blank failing URL reloads the environment's start page instead. The
            // listener is replaced on every call, so it retries the most recent failing URL.
            if (url.isNullOrBlank()) {
                webview_sbk?.loadUrl(backendConfiguration.meineSbkUrlForEnvironment() + urlManager.startPageUrl)
            } else {
                webview_sbk?.loadUrl(url)
            }
        }
    }
    // endregion

    // region Web View Client Callback
    inner class RequestCodeUrlCallback(activity: AppCompatActivity) : BaseWebViewClientCallback(activity, backendConfiguration) {

        // region Handlers
        override fun handleRequest(currentUrl: String, url: String): Boolean {
            // The checks run in order and the first match wins. Returning true skips the base
            // handler, which only sees URLs that none of the three cases claim.
            val uri = Uri.parse(url)

            // the 2FA management index action closes the dialog
            if (uri.encodedQuery?.contains("tx_mmsogs_zweifaktormanagement%5Baction%5D=index") == true) {
                onBackPressed()

                return true
            }

            // If the 2FA devices page is opened we resolve the destination and show it
            if (url == backendConfiguration.meineSbkUrlForEnvironment() + urlManager.get2FADevicesUrl()) {
                // The destination is stored on the link manager taken from the application object
                // rather than in the result intent, so it is kept outside this activity once it
                // finishes.
                val nextLocation = linkManager.targetLocationForUrl(url, userManager)
                linkManager.pendingNavigationLocation = nextLocation

                intent.putExtras(resultExtras)
                setResult(
                    DialogResult.POSITIVE.value,
                    intent
                )

                finish()

                return true
            }

            // If the URL contains the start page URL we navigate to the start page
            if (url.contains(urlManager.startPageUrl)) {
                // Any URL that merely contains the start-page path is normalised to the
                // environment base plus startPageUrl before resolving, so its own query and extra
                // path are dropped. For example, a start-page URL with a query string resolves the
                // same as the bare start page.
                val baseUrl = backendConfiguration.meineSbkUrlForEnvironment() + urlManager.startPageUrl

                val nextLocation = linkManager.targetLocationForUrl(baseUrl, userManager)
                linkManager.pendingNavigationLocation = nextLocation

                intent.putExtras(resultExtras)
                setResult(
                    DialogResult.POSITIVE.value,
                    intent
                )

                finish()

                return true
            }

            return super.handleRequest(currentUrl, url)
        }

        // endregion
    }
    // endregion

    // region Life Cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activation_request_code)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }

        backEnabled = true

        window?.apply {
            setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
        }

        // The lateinit fields are assigned only here and only when sbkApplication() is non-null.
        // Every later use, starting with the URL built just below and the callback's constructor,
        // depends on that.
        sbkApplication()?.apply {
            this@SelriraRequestCodeWebViewDialogActivity.backendConfiguration = backendConfiguration
            this@SelriraRequestCodeWebViewDialogActivity.appManager = appManager
            this@SelriraRequestCodeWebViewDialogActivity.linkManager = linkManager
            this@SelriraRequestCodeWebViewDialogActivity.urlManager = urlManager
            this@SelriraRequestCodeWebViewDialogActivity.userManager = userManager
        }

        val url = backendConfiguration.meineSbkUrlForEnvironment() + urlManager.get2FARequestCodeUrl()

        // set settings for web view
        webview_sbk.settings.apply {
            // LOAD_NO_CACHE makes the web view fetch each page from the network rather than from
            // any cached copy.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        val clientCallback = RequestCodeUrlCallback(this)
        val client = ProgressWebViewClient(clientCallback, backendConfiguration, appManager, this)

        webview_sbk.loadUrlIfNotBlank(client, url)
    }

    override fun onLoadingStarted() {
        selrira_webview_view_progress_bar_container?.visibility = View.VISIBLE
    }

    override fun onLoadingFinished() {
        selrira_webview_view_progress_bar_container?.visibility = View.GONE
    }

    // super is not called, and the dialog finishes with CANCELED whether it is reached by the back
    // key, the toolbar home button or the index action in the URL callback.
    override fun onBackPressed() {
        intent.putExtras(resultExtras)
        setResult(
            DialogResult.CANCELED.value,
            intent
        )

        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    // endregion
}
