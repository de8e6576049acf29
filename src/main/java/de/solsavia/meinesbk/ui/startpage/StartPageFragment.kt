/*
 * Shows the start page inside OnlineActivity: it requests the page through
 * SCStartPageRequestManagerImpl with itself as SCStartPageCallback, then either fills the
 * RecyclerView with a StartPageAdapter or shows the error layout with a retry button. Clicks come
 * back through StartPageListener: internal URLs go to the activity, external ones wait in
 * pendingAction until a dialog result arrives, and 2FA links first launch ActivationActivity.
 * proceedStartFlow, called from onCreate, acts only when the activity reports its content is set
 * up and no auto logout ran, and startFlowStarted limits the universal-link step to one run per
 * instance.
 */
package de.solsavia.meinesbk.ui.startpage

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.activation.FlagListener
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.runOnUIThread
import de.solsavia.meinesbk.helper.common.DialogResult
import de.solsavia.meinesbk.helper.common.LifecycleCallback
import de.solsavia.meinesbk.helper.common.UrlUtils
import de.solsavia.meinesbk.shared.datamodel.navigation.SCNavigationLocation
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPage
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.privacy.SCTrackingManager
import de.solsavia.meinesbk.shared.logic.startpage.SCStartPageCallback
import de.solsavia.meinesbk.shared.logic.universallink.SCUniversalLinkManager
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.startpage.SCStartPageRequestManagerImpl
import de.solsavia.meinesbk.ui.base.BaseFragment
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.dialog.AppLeavingDialogActivity
import de.solsavia.meinesbk.ui.selrira.ActivationActivity
import de.solsavia.meinesbk.ui.online.OnlineActivity
import de.solsavia.meinesbk.AppHelper

/**
 * Fragment showing the start page and handling clicks on its links.
 */
class StartPageFragment : BaseFragment(), SCStartPageCallback, StartPageListener, LifecycleCallback {

    // START FLOW flag
    private var startFlowStarted = false
    /**
     * Set by openUrl for external links and run only from onActivityResult when the code 260 comes
     * back; a later external click replaces an earlier unanswered one.
     */
    private var pendingAction: (() -> Unit)? = null

    // ACTIVATION
    private var activationCallback: FlagListener? = null

    // MANAGERS
    private var trackingManager: SCTrackingManager? = null
    /**
     * These are copied from the application in onCreate before proceedStartFlow runs, and stay
     * null if sbkApplication() returns null, which turns each ?.let that uses them into a no-op.
     */
    private var universalLinkManager: SCUniversalLinkManager? = null
    private var userManager: SCUserManager? = null

    /*
     * Activation handling
     */
    private fun handleFeatureActivationResult(result: DialogResult) {
        // The stored listener is called at most once, since it is cleared below whether or not it
        // was set.
        activationCallback?.let {
            if (result == DialogResult.POSITIVE) {
                SCLog.d(TAG, "handleFeatureActivationFinished: success")
                it.onFlagChanged(true)
            } else {
                SCLog.d(TAG, "handleFeatureActivationFinished: failed")
                it.onFlagChanged(false)
            }
        }

        activationCallback = null
    }

    /*
     * Universal links handling
     */
    private fun handleUniversalLinkNavigation() {
        SCLog.d(TAG, "handleUniversalLinkLocation")
        // The flag is set before the null checks, so even when managers are missing or no link is
        // pending, proceedStartFlow will not repeat this step.
        startFlowStarted = true

        userManager?.let { user ->

            universalLinkManager?.let { linkManager ->
                val defaultLocation = SCNavigationLocation.START_PAGE
                // A null answer, or one that points at the start page itself, means no navigation
                // is needed.
                val information = linkManager.nextLocationForPendingNavigationLocation(
                    current = defaultLocation,
                    userManager = user
                )

                if (information == null) {
                    return
                }
                if (information.location == defaultLocation) {
                    return
                }

                // Navigation is handed to the host; outside OnlineActivity the link is dropped.
                val activity = this.activity as? OnlineActivity

                activity?.handleOnlineNavigationLocation(
                    link = information
                )
            }
        }
    }

    private fun openUrl(url: String) {
        SCLog.d(TAG, "openUrl: $url")

        // Each click reaching here is tracked with its URL, internal or external, before any
        // navigation.
        trackingManager?.trackEvent(
            section = SCTrackingView.StartPage,
            event = SCTrackingEvent.StartPageLinkClick,
            value = url
        )

        // Without a backend configuration the URL cannot be classified, so after tracking the
        // click does nothing.
        val backendConfiguration = sbkApplication()
            ?.backendConfiguration ?: return
        if (UrlUtils.isInternalUrl(url, backendConfiguration)) {
            val activity = this.activity as? OnlineActivity
            activity?.loadUrlOrNavigate(url = url)
            return
        }

        // External links open only after the user confirmed leaving the app
        pendingAction = {
            Handler(Looper.getMainLooper()).postDelayed({
                // This runs on the main looper 200 ms after pendingAction is invoked; an
                // ActivityNotFoundException when no app handles the URI is logged instead of
                // crashing.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                try {
                    startActivity(intent)
                } catch (exception: ActivityNotFoundException) {
                    SCLog.e(TAG, "openUrl: the url $url can not be opened", exception)
                }
            }, 200)
        }
        val intent = Intent(context, AppLeavingDialogActivity::class.java)
        // The value 260 is the one onActivityResult matches to run pendingAction.
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 260)
        launchIntentOnce(intent, 256)
    }

    /*
     * Content Loading
     */
    private fun requestStartPageData() {
        SCLog.d(TAG, "requestStartPageData:")

        // With no application there is neither a loading overlay nor a request.
        sbkApplication()?.let { application ->
            onLoadingStarted()

            // A new request manager is built on each call with the current language code; the
            // result arrives through onStartPageLoaded or onStartPageLoadFailed.
            SCStartPageRequestManagerImpl(application.authorizedRequestManager,
                    application.backendConfiguration,
                    AppHelper.getLanguageCode(application),
                    application.userManager
            ).requestStartPage(this)
        }
    }

    /**
     * Proceeds the start flow of the app when ready.
     */
    fun proceedStartFlow() {
        val activity = this.activity as? OnlineActivity
        // Order matters: auto logout stops everything, content setup is required next, then the
        // one-time flag is tested; a null activity passes the first check but fails the second.
        if (activity?.autoLogoutTriggered == true) {
            SCLog.d(TAG, "proceedStartFlow: not open links caused by auto logout")
            return
        }
        if (activity?.isContentSetup() == true) {
            SCLog.d(TAG, "proceedStartFlow: app can show content")

            if (startFlowStarted) {
                SCLog.d(TAG, "proceedStartFlow: is already started")
                return
            }

            handleUniversalLinkNavigation()
            // onResume skipped the request while the setup was still running
            if (isResumed) {
                requestStartPageData()
            }
        } else {
            SCLog.d(TAG, "proceedStartFlow: app con not show content - skipping loading")
        }
    }

    /*
     * List Item click
     */
    override fun onFilterChanged(link: String, is2FA: Boolean) {
        SCLog.d(TAG, "onContentItemClicked: {'link':'$link', 'is2FA':$is2FA}")

        // Blank links, including whitespace-only ones, are ignored before tracking or navigation.
        if (link.isBlank()) {
            SCLog.d(TAG, "onLinkClicked: link is empty - don't start handling")
            return
        }

        if (!is2FA) {
            openUrl(link)
            return
        }

        // The stored callback opens the link only on a positive flag and is consumed by
        // handleFeatureActivationResult.
        activationCallback = object : FlagListener {
            override fun onFlagChanged(success: Boolean) {
                if (success) {
                    openUrl(link)
                }
            }
        }

        val intent = Intent(context, ActivationActivity::class.java)
        intent.putExtra("ARG_DIALOG_REQUEST_CODE", 305)
        startActivityForResult(intent, 256)
    }

    /*
     * Activity handling
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A code in the result extras takes precedence over requestCode, which is used when there
        // are no extras or no such key; both launches here pass 256, so the extra decides the
        // branch.
        val hdlcIn = data?.extras?.getInt("ARG_DIALOG_REQUEST_CODE", requestCode) ?: requestCode
        when (hdlcIn) {
            311 -> handleFeatureActivationResult(DialogResult.fromValue(resultCode))
            260 -> {
                // Clearing after the call keeps a repeated result from opening the URL twice.
                pendingAction?.invoke()
                pendingAction = null
            }
            else -> {}
        }
    }

    /*
     * Fragment lifecycle handling
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sbkApplication()?.let { app ->
            trackingManager = app.trackingManager
            universalLinkManager = app.linkManager
            userManager = app.userManager
        }

        // The fragment is not resumed yet at this point, so only the universal-link step can run
        // here and loading is left to onResume.
        proceedStartFlow()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        userManager?.let {
            // The search menu appears only for users outside the interested group; with no
            // userManager only the service menu is inflated.
            if (!it.isInInterestedUserGroup) {
                inflater.inflate(R.menu.menu_search, menu)
            }
        }
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_startpage, container, false)
    }

    override fun onResume() {
        super.onResume()
        val activity = this.activity as? OnlineActivity ?: return
        // Same gating as proceedStartFlow but without the one-time flag, so the page reloads on
        // every resume.
        if (activity.autoLogoutTriggered || !activity.isContentSetup()) {
            SCLog.d(TAG, "onResume: Activity is logging out or can not show content at the moment")
            return
        }
        requestStartPageData()
    }

    /*
     * SCStartpageCallback
     */
    override fun onStartPageLoadFailed(throwable: Throwable) {
        SCLog.d(TAG, "onStartPageLoadFailed:", throwable)

        // View work is moved to the UI thread, and each lookup is null-safe because the view may
        // already be gone when the callback fires.
        runOnUIThread {
            // The error text separates a missing connection from a backend that did not answer.
            if (AppHelper.isNetworkAvailable(context)) {
                view?.findViewById<TextView>(ResourceIds.startPageErrorTitle)?.text = getString(R.string.error_common_no_response_title)
                view?.findViewById<TextView>(ResourceIds.startPageErrorMessage)?.text = getString(R.string.error_common_no_response_message)
            } else {
                view?.findViewById<TextView>(ResourceIds.startPageErrorTitle)?.text = getString(R.string.error_internet_connection_title)
                view?.findViewById<TextView>(ResourceIds.startPageErrorMessage)?.text = getString(R.string.error_internet_connection_message)
            }
            // Retry re-enters requestStartPageData, which shows the loading overlay again.
            view?.findViewById<Button>(ResourceIds.startPageRetryButton)?.setOnClickListener { requestStartPageData() }
            view?.findViewById<View>(ResourceIds.startPageErrorLayout)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.visibility = View.GONE

            onLoadingFinished()
        }
    }

    override fun onStartPageLoaded(startPage: SCAPIStartPage) {
        SCLog.d(TAG, "onStartPageLoaded:")

        runOnUIThread {
            view?.findViewById<View>(ResourceIds.startPageErrorLayout)?.visibility = View.GONE
            view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.visibility = View.VISIBLE

            context?.let {
                val divider = StartPageDividerDecoration(it, startPage)
                view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.let { recyclerView ->
                    for (index in recyclerView.itemDecorationCount - 1 downTo 0) {
                        // Walking from the last index down keeps the remaining indices valid while
                        // removing, and dropping old dividers keeps repeated loads from stacking
                        // them.
                        if (recyclerView.getItemDecorationAt(index) is StartPageDividerDecoration) {
                            recyclerView.removeItemDecorationAt(index)
                        }
                    }
                }
                view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.addItemDecoration(divider)
            }
            view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.layoutManager = LinearLayoutManager(context).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            // A fresh adapter is set on every load, with this fragment as the click listener.
            view?.findViewById<RecyclerView>(ResourceIds.startPageRecyclerView)?.adapter = StartPageAdapter(startPage, this)

            onLoadingFinished()
        }
    }

    /*
     * View lifecycle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackingManager?.trackView(section = SCTrackingView.StartPage)
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.title = getString(R.string.startpage_title)
    }

    override fun onLoadingStarted() {
        (activity as? OnlineActivity)?.showLoadingOverlay()
    }

    override fun onLoadingFinished() {
        (activity as? OnlineActivity)?.hideLoadingOverlay()
    }

    companion object {
        private const val TAG = "StartPageFragment"
    }
}
