/*
 * Hosts the portal web view for one navigation tab and decides, URL by URL, whether a page loads
 * here, in another tab, in a native screen or in the external browser. On each resume,
 * proceedStartFlow builds a start URL with getStartUrl and passes it to loadUrl, which asks the
 * link manager for the URL's target location and either loads it in the web view or hands it to
 * handleNativeFeature. The PageCallback overrides intercept logout, start page, account deletion,
 * two-factor and off-portal URLs, and onLoadingFinished applies any pending navigation location
 * left in the shared link manager. Feature activation stores a FlagListener in pendingCallback and
 * launches ActivationActivity; onActivityResult routes the result, possibly through a secure-risk
 * dialog, and the listener is finally called with true or false. Subclasses supply startTab and
 * may override homeUrl.
 */
package de.solsavia.meinesbk.ui.online.webview

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.activation.FlagListener
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.helper.common.ActionUtils
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.helper.webview.callback.PageCallback
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutCause
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocationInformation
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationTab
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.navigation.tab.SCNavigationTabManager
import de.solsavia.meinesbk.shared.logic.navigation.tab.SCNavigationTabManagerImpl
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.ui.base.OnlineWebViewFragment
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.selrira.ActivationActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import de.solsavia.meinesbk.webview.javascript.OgsJavaScriptInterface
import de.solsavia.meinesbk.util.download.DownloadHelper
import kotlinx.android.synthetic.main.fragment_webview.*

abstract class OGSWebViewFragment : OnlineWebViewFragment(), PageCallback {

    // logic
    private lateinit var linkManager: SCUniversalLinkManager
    // Created in onCreate only when sbkApplication() returns a value; otherwise it stays null.
    private var tabManager: SCNavigationTabManager? = null

    // state
    private var loadStarted: Boolean = false
    // Continuation of the current activation flow, set by canShare or handleFeatureActivation and
    // cleared after being called with a result; starting a new flow overwrites an unfinished one.
    private var pendingCallback: FlagListener? = null

    // Tab this fragment shows; pending or target URLs assigned to any other tab are passed to the
    // activity's loadUrlOrNavigate instead of loading here.
    protected abstract val startTab: SCNavigationTab

    // Environment base URL plus the start-page path; also the prefix canClose uses to keep URLs in
    // this view, and the fallback when no pending or current URL exists.
    open val homeUrl: String
        get() = backendConfiguration.meineSbkUrlForEnvironment() + urlManager.startPageUrl

    // region Overwrites
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sbkApplication()?.let {
            linkManager = it.linkManager
            tabManager = SCNavigationTabManagerImpl(it.urlManager)
        }
        // Tracked once per fragment creation, not on each resume.
        trackingManager()?.trackView(SCTrackingView.Webpage)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Search menu only for users outside the interested group; the service menu is inflated
        // for everyone.
        if (!userManager.isInInterestedUserGroup) inflater.inflate(R.menu.menu_search, menu)
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onResume() {
        super.onResume()
        // Retried on every resume because content may only become ready later; loadStarted stops a
        // second start load once one has begun.
        proceedStartFlow()
    }


    @SuppressLint("JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        (activity as? OnlineActivity)?.let {
            // The download listener is set only when hosted by OnlineActivity with a context, and
            // it shares that activity's auto-logout manager.
            getContext()?.let { existingContext ->
                webview_sbk.setDownloadListener(
                    DownloadHelper(
                        it.autoLogoutManager,
                        this,
                        existingContext,
                        this
                    )
                )
            } ?: run {
                val exception =
                    IllegalArgumentException("onViewCreated: context is null, can not set DownloadListener")
                // Logged rather than thrown, so the view still works without download handling.
                SCLog.e(TAG, exception.message!!, exception)
            }
        }
        // Page scripts reach this fragment through the object registered under the name
        // AppNotifier.
        webview_sbk.addJavascriptInterface(
            OgsJavaScriptInterface(this),
            "AppNotifier"
        )
        // Shows the overlay right away so it covers the view until onLoadingFinished hides it.
        onLoadingStarted()
    }

    override fun onLoadingStarted() {
        (activity as? OnlineActivity)?.showLoadingOverlay()
    }

    override fun onLoadingFinished() {
        dismissOverlay()
        // After each finished load, a pending location for the web context may load another URL
        // here, switch tabs or open a native feature.
        linkManager.nextLocationForPendingNavigationLocation(
            current = SCNavigationLocation.WEB,
            userManager = userManager
        )?.let {
            loadPendingLocation(it)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // An ARG_DIALOG_REQUEST_CODE extra in the result takes precedence over requestCode; with
        // no data or no extra, requestCode is used, so a launch with 256 whose result carries 311
        // reaches the activation handler.
        val code = data?.getIntExtra("ARG_DIALOG_REQUEST_CODE", requestCode)
            ?: requestCode

        // 311: feature activation finished, 312: secure risk dialog finished
        when (code) {
            311 -> handleFeatureActivationResult(
                data,
                DialogResult.fromValue(resultCode)
            )

            312 -> handleSecureRiskDialogResult(
                DialogResult.fromValue(resultCode)
            )
        }
    }
    // endregion

    private fun dismissOverlay() {
        (activity as? OnlineActivity)?.hideLoadingOverlay()
    }


    // region PageCallback
    override fun getStartUrl(): String {
        // Returns an empty string when the host is not a set-up OnlineActivity; loadUrl ignores
        // empty strings, so nothing loads.
        return if ((activity as? OnlineActivity)?.isContentSetup() == true) {
            var pendingUrl: String? = null
            linkManager.nextLocationForPendingNavigationLocation(
                current = SCNavigationLocation.WEB,
                userManager = userManager
            )?.let {
                // Only a WEB location with a non-blank URL is consumed here; anything else stays
                // pending for onLoadingFinished. return@let leaves just the lambda.
                if (it.location != SCNavigationLocation.WEB || it.urlAbsoluteString.isBlank()) return@let
                // Cleared before use so onLoadingFinished does not apply the same location again.
                linkManager.pendingNavigationLocation = null

                if (it.tab == startTab) {
                    pendingUrl = it.urlAbsoluteString
                } else {
                    // A URL for another tab goes to the activity while this tab still falls back
                    // to homeUrl.
                    loadUrlInAnotherTab(it.urlAbsoluteString)
                }
            }
            val urlToLoad = pendingUrl ?: homeUrl
            SCLog.d(TAG, "getUrlToLoad: $urlToLoad")
            urlToLoad
        } else {
            SCLog.d(TAG, "getUrlToLoad: app can not show content")
            ""
        }
    }

    override fun onResult(value: String?, code: Int?) {
        super.onResult(value, code)
        // A 401 or 403 result logs the user out with a system cause; the message only tells the
        // two codes apart.
        if (code == 403 || code == 401) {
            val message = when (code) {
                401 -> "Code 401 - network"
                403 -> "Code 403 - session error"
                else -> "Code $code"
            }
            performLogout(SCLogoutInformation(SCLogoutCause.SYSTEM, message))
        }
    }

    // opens the photo capture page in the external browser and reloads the web view
    override fun canPrint(requestUrl: String): Boolean {
        // Substring match; the URL is opened externally and the web view reloads after 200 ms on
        // the main thread, and true is returned.
        return if (requestUrl.contains("Lichtbilderfassung")) {
            Handler(Looper.getMainLooper()).postDelayed({
                webview_sbk.reload()
            }, 200)
            activity?.let {
                ActionUtils.openUrl(it, requestUrl)
            }
            true
        } else {
            false
        }
    }

    // links leaving the portal go through the leave-app confirmation
    override fun canDownload(params: String): Boolean = didHandleExternalUrl(params)

    override fun canClose(requestUrl: String): Boolean {
        return if (!requestUrl.startsWith(homeUrl)) {
            handleTargetUrl(requestUrl)
            true
        } else false
    }

    override fun canCall(currentUrl: String, url: String): Boolean {
        // Both conditions must hold: the current page is the account-deletion page and the target
        // contains the fixed address.
        return if (currentUrl.contains(urlManager.accountDeletionUrl) &&
            url.contains("http://healthfund.example")
        ) {
            SCLog.d(TAG, "shouldOverrideUrlLoading: detected account deletion url")
            handleAccountDeletion(url)
            true
        } else {
            false
        }
    }

    override fun canNavigate(url: String): Boolean {
        // A URL containing the logout address logs out with a user cause instead of loading.
        return if (url.contains(SCBackendAddress.ADDRESS_LOGOUT.value)) {
            performLogout(
                SCLogoutInformation(
                    cause = SCLogoutCause.USER,
                    debugInfo = "log out url"
                )
            )
            true
        } else false
    }

    override fun canOpen(url: String): Boolean {
        // Either the start-page path or the start address sends the user to the native start page.
        return if (url.contains(urlManager.startPageUrl) || url.contains(SCBackendAddress.ADDRESS_START.value)) {
            navigateToStartPage()
            true
        } else false
    }

    override fun onJsMessage(url: String) {
        // The helper's result may be null; null entries are dropped before the activity syncs its
        // navigation selection.
        val list =
            UrlUtils.buildLocalizedPaths(backendConfiguration, urlManager, url)

        (activity as? OnlineActivity)?.syncNavigationSelection(
            identifiers = list?.filterNotNull(),
            identifier = null
        )
    }

    override fun startFormWithId(id: String) {
        val message = "startFormWithId: for $id"
        // Posted to the main looper so web view and activity access happen on the main thread,
        // whatever thread calls this.
        Handler(Looper.getMainLooper()).post {
            var formUrl = getCurrentUrl()
            // A blank current URL falls back to homeUrl as the form's base.
            if (formUrl.isBlank()) {
                formUrl = homeUrl
            }
            (activity as? OnlineActivity)?.tryToLoadForm(id, formUrl)
        }
    }

    // two-factor setup or authentication: activate the feature first, then continue
    override fun canShare(url: String): Boolean {
        // Applies to the two-factor setup or auth pages only while the fragment is attached to an
        // activity.
        return if (
            (url.contains(urlManager.get2FASetupUrl()) || url.contains(urlManager.get2FAAuthUrl())) &&
            activity != null
        ) {
            val environmentUrl = backendConfiguration.meineSbkUrlForEnvironment()
            val standardPage = environmentUrl +
                    urlManager.startPageUrl

            val finalUrl = Uri.parse(url)?.let {
                val pageUid = it.getQueryParameter("tx_mmsogs_zweifaktorlogin[redirectPageUid]")
                if (pageUid != null) {
                    String.format("%s/?id=%s", environmentUrl, pageUid)
                } else standardPage
            } ?: standardPage

            // Stored before the activation starts so the result handler can resume this flow.
            pendingCallback = object : FlagListener {
                override fun onFlagChanged(value: Boolean) {
                    // On success the redirect target loads; on failure the fallbacks are tried in
                    // order: pending link URL, reload if web history exists, back press if the
                    // child back stack has entries, else the standard page.
                    if (value) {
                        loadUrl(finalUrl)
                    } else {
                        val backForwardList = webview_sbk.copyBackForwardList()
                        val link = linkManager.nextLocationForPendingNavigationLocation(
                            userManager = userManager,
                            current = SCNavigationLocation.WEB
                        )
                        val pendingUrl = link?.urlAbsoluteString
                        // Counts child back-stack entries of the fragment in content_frame; 0 when
                        // any link in the chain is null.
                        val count =
                            activity?.supportFragmentManager?.findFragmentById(R.id.content_frame)
                                ?.childFragmentManager?.backStackEntryCount ?: 0
                        if (pendingUrl != null) {
                            handleTargetUrl(pendingUrl)
                        } else if (backForwardList.size > 0) {
                            webview_sbk.reload()
                        } else if (count > 0) {
                            activity?.onBackPressedDispatcher?.onBackPressed()
                        } else {
                            loadUrl(standardPage)
                        }
                    }
                }
            }
            // Returns true even when no context is available and no activity starts.
            startActivation()
            true
        } else false
    }
    // endregion


    // region Helpers
    fun handleTargetUrl(url: String) {
        // WEB and MAIN targets load here for startTab or via the activity for other tabs; any
        // other location gets native handling.
        linkManager.targetLocationForUrl(url, userManager).let { locationInfo ->
            when (locationInfo.location) {
                SCNavigationLocation.WEB, SCNavigationLocation.MAIN -> {
                    if (locationInfo.tab == startTab) {
                        loadUrl(url)
                    } else {
                        loadUrlInAnotherTab(url)
                    }
                }

                else -> handleNativeFeature(locationInfo)
            }
        }
    }

    private fun handleAccountDeletion(url: String) {
        SCLog.d(TAG, "handleAccountDeletion: ")
        // Both callbacks are set before the dialog launches: positive logs out and opens the URL
        // externally, negative only logs out.
        setPositiveCallback {
            performLogout(
                SCLogoutInformation(
                    cause = SCLogoutCause.ACCOUNT_DELETION,
                    debugInfo = "account deletion"
                )
            )
            activity?.let { ActionUtils.openUrl(it, url) }
        }
        setNegativeCallback {
            performLogout(
                SCLogoutInformation(
                    cause = SCLogoutCause.ACCOUNT_DELETION,
                    debugInfo = "account deletion"
                )
            )
        }
        val arguments: Bundle? = arguments
        // The dialog bundle is built on top of this fragment's own arguments.
        val bundle = DialogFactory.buildDialogBundle(
            arguments,
            getString(R.string.info_account_deletion_sbk_org_title),
            getString(R.string.info_account_deletion_sbk_org_message),
            getString(R.string.info_account_deletion_to_sbk_org),
            getString(R.string.info_account_deletion_to_login),
            false
        )
        context?.let {
            val intent = Intent(it, DialogActivity::class.java)
            intent.putExtras(bundle)
            intent.putExtra(
                "ARG_DIALOG_REQUEST_CODE",
                261
            )
            launchIntentOnce(
                intent,
                256
            )
        }
    }

    private fun loadPendingLocation(locationInfo: SCNavigationLocationInformation) {
        SCLog.d(TAG, "loadPendingLocation:")
        when (locationInfo.location) {
            SCNavigationLocation.WEB -> handleWebLocation(locationInfo = locationInfo)
            else -> handleNativeFeature(locationInfo = locationInfo)
        }
    }

    private fun handleNativeFeature(locationInfo: SCNavigationLocationInformation) {
        SCLog.d(TAG, "handleNativeFeature")
        // Hides the overlay here because no page load will finish to hide it.
        dismissOverlay()
        when (locationInfo.location) {
            SCNavigationLocation.FLAG -> {
                // Removed only when it equals this location, then activation starts with a
                // listener that reloads the page.
                clearPendingLocation(locationInfo)
                handleFeatureActivation()
            }
            else -> (activity as? OnlineActivity)?.handleOnlineNavigationLocation(link = locationInfo)
        }
    }

    private fun clearPendingLocation(locationInfo: SCNavigationLocationInformation) {
        // Equality check leaves a newer pending location untouched.
        if (linkManager.pendingNavigationLocation == locationInfo) {
            linkManager.pendingNavigationLocation = null
        }
    }

    private fun completePendingCallback() {
        // Called with true and then cleared, so one stored listener runs at most once.
        pendingCallback?.onFlagChanged(true)
        pendingCallback = null
    }

    private fun performLogout(logoutInformation: SCLogoutInformation) {
        (activity as? OnlineActivity)?.performLogout(logoutInformation)
    }

    private fun loadUrlInAnotherTab(url: String) {
        SCLog.d(TAG, "loadUrlInAnotherTab: $url")
        (activity as? OnlineActivity)?.loadUrlOrNavigate(url = url)
    }

    override fun loadUrl(url: String) {
        // Ignores empty strings, such as getStartUrl's result when content is not ready.
        if (url.isEmpty()) return
        val info = linkManager.targetLocationForUrl(url, userManager)
        when (info.location) {
            SCNavigationLocation.WEB, SCNavigationLocation.MAIN -> {
                // Set only for web loads, so a start URL that resolves to a native feature leaves
                // loadStarted false and the next resume tries again.
                loadStarted = true
                super.loadUrl(url)
            }

            else -> {
                SCLog.d(TAG, "loadUrl: handleNativeFeature: ${info.location.name}")
                handleNativeFeature(info)
            }
        }
    }

    // endregion

    // region Start up
    fun proceedStartFlow() {
        (activity as? OnlineActivity)?.let {
            // After an auto logout no start URL or pending link is opened.
            if (it.autoLogoutTriggered) {
                SCLog.d(TAG, "proceedStartFlow: not open links caused by auto logout")
                return
            }
        }

        if ((activity as? OnlineActivity)?.isContentSetup() == true) {
            SCLog.d(TAG, "proceedStartFlow: app can show content")
            if (loadStarted) {
                SCLog.d(TAG, "proceedStartFlow: already started")
            } else {
                SCLog.d(TAG, "proceedStartFlow: start loading")
                loadUrl(getStartUrl())
            }
        } else {
            SCLog.d(TAG, "proceedStartFlow: app con not show content - skipping loading")
        }
    }
    // endregion

    // region Feature activation
    private fun handleFeatureActivation(): Boolean {
        SCLog.d(TAG, "handleFeatureActivation")

        // For a FLAG location the listener reloads the page whatever the result, on success or
        // failure.
        pendingCallback = object : FlagListener {
            override fun onFlagChanged(value: Boolean) {
                // Safe call because the view may already be gone when the result arrives.
                webview_sbk?.reload()
            }
        }
        startActivation()
        return true
    }

    private fun startActivation() {
        // Without a context nothing launches and pendingCallback stays set.
        getContext()?.let {
            val intent = Intent(it, ActivationActivity::class.java)
            intent.putExtra(
                "ARG_DIALOG_REQUEST_CODE",
                305
            )
            startActivityForResult(
                intent,
                256
            )
        }
    }
    // endregion

    // region Secure Risk Dialog
    private fun handleFeatureActivationResult(intent: Intent?, result: DialogResult) {
        // A non-positive result calls the listener with false before clearing it; a positive one
        // may first need the secure-risk dialog.
        if (result == DialogResult.POSITIVE) {
            val shouldShowSecureRiskDialog = intent?.extras?.getBoolean(
                "ARGS_KEY_SHOULD_SHOW_SECURE_RISK_DIALOG",
                false
            ) ?: false

            // While the dialog is shown, pendingCallback stays set until
            // handleSecureRiskDialogResult completes it.
            if (shouldShowSecureRiskDialog) {
                (activity as? OnlineActivity)?.let {
                    val dialogIntent: Intent = it.createSecureRiskIntent()
                    launchIntentOnce(
                        dialogIntent,
                        256
                    )
                } ?: run {
                    SCLog.e(TAG, "handleFeatureActivationFinished: can not access OnlineActivity")
                }
            } else {
                completePendingCallback()
            }
        } else {
            pendingCallback?.onFlagChanged(false)
            pendingCallback = null
        }
    }

    private fun handleSecureRiskDialogResult(result: DialogResult) {
        (activity as? OnlineActivity)?.handleSecureRiskDialogResult(
            dialogResult = result
        ) {
            // The activity decides how to treat the dialog result and calls this lambda to finish
            // the pending flow with true.
            completePendingCallback()
        }
    }

    // endregion

    // region Navigation
    private fun handleWebLocation(locationInfo: SCNavigationLocationInformation) {
        val urlAbsoluteString = locationInfo.urlAbsoluteString
        SCLog.d(TAG, "handleWebLocation: url $urlAbsoluteString")

        // Cleared when the pending entry has the same location kind, not only when it is the same
        // object as in clearPendingLocation.
        linkManager.pendingNavigationLocation?.let { pendingNavigationLocation ->
            if (pendingNavigationLocation.location == locationInfo.location) {
                linkManager.pendingNavigationLocation = null
            }
        }

        // A blank URL falls back to homeUrl.
        if (urlAbsoluteString.isBlank()) {
            loadUrl(homeUrl)
        } else {
            if (locationInfo.tab == startTab) {
                loadUrl(urlAbsoluteString)
            } else {
                loadUrlInAnotherTab(urlAbsoluteString)
            }
        }
    }

    private fun navigateToStartPage(): Boolean {
        // Posted to the view so navigation runs after the current callback; with no view nothing
        // happens, yet true is still returned.
        view?.post {
            // Single-top and popping up to homeWebViewFragment inclusive removes the home web view
            // from the back stack before the start page opens.
            val navOptions = NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(R.id.homeWebViewFragment, true)
                .build()
            findNavController().navigate(R.id.startPageFragment, null, navOptions)
        }

        return true
    }

    // endregion

    companion object {
        /**
         * Log tag for every SCLog call in this class.
         */
        const val TAG = "OGSWebViewFragment"

    }
}
