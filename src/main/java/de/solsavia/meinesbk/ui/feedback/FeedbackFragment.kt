/*
 * Shows the feedback web form in the base web view and reacts when a loaded page signals
 * completion. The start URL is the backend base URL plus either a string resource named in the
 * arguments or the fallback feedback URL. FeedbackWebViewCallback reports each loaded URL to
 * shouldHandle, which navigates to one of two success screens depending on login state. It turns
 * off app rating only for a logged-in user who arrived through the feedback flow, and that same
 * entry-point flag decides which view onCreate tracks.
 */
package de.solsavia.meinesbk.ui.feedback

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.navigation.fragment.findNavController
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.extension.view.isLoggedIn
import de.solsavia.meinesbk.extension.view.sbkApplication
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.helper.webview.callback.ExternalUrlWebViewClient
import de.solsavia.meinesbk.helper.webview.callback.UrlHandlerCallback
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.rating.SCRatingManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseWebViewFragment2
import androidx.appcompat.app.AppCompatActivity

class FeedbackFragment : BaseWebViewFragment2(), UrlHandlerCallback {

    /**
     * Set only if the application provides a rating manager; shouldHandle reads it in the
     * logged-in feedback-flow case, where an unset value throws.
     */
    private lateinit var feedbackManager: SCRatingManager

    private val isOpenedByFeedbackFlow: Boolean
        get() {
            // False when there are no arguments or the flag was never put.
            return this.arguments?.getBoolean(ARGS_KEY_OPENED_BY_FEEDBACK_FLOW, false) ?: false
        }

    companion object {
        private const val ARGS_KEY_OPENED_BY_FEEDBACK_FLOW = "ARGS_KEY_OPENED_BY_FEEDBACK_FLOW"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sbkApplication()?.ratingManager?.let { feedbackManager = it }
        setHasOptionsMenu(true)

        val trackingView: SCTrackingView = if (isOpenedByFeedbackFlow) {
            SCTrackingView.FeedbackTriggered
        } else {
            SCTrackingView.FeedbackMenu
        }
        trackingManager()?.trackView(trackingView)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_service, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getStartUrl(): String {
        // A missing key reads as 0, which names no string, so the fallback feedback URL is used
        // then as well.
        return arguments?.getInt("ARGS_KEY_URL", 0)?.takeIf { it != 0 }?.let {
            // The argument is a string resource id, so its resolved text is appended as a path to
            // the environment base URL.
            backendConfiguration.meineSbkUrlForEnvironment() + getString(it)
        } ?: run {
            backendConfiguration.meineSbkUrlForEnvironment() + urlManager.getExternalFeedbackUrl()
        }
    }

    override fun createWebViewCallbacks(): WebViewBridge? {
        if (activity is AppCompatActivity) {
            // Without an AppCompatActivity host no bridge is created and null goes back to the
            // base class.
            return FeedbackWebViewCallback(activity as AppCompatActivity, backendConfiguration, this)
        }
        return null
    }

    override fun shouldHandle(url: String?): Boolean {
        var result = false
        // Matches anywhere in the URL, so any page whose address contains "danke" ends the form;
        // returning true reports the URL as handled.
        if (url?.contains("danke") == true) {
            val destinationId: Int
            if (isLoggedIn()) {
                if (isOpenedByFeedbackFlow) {
                    feedbackManager.disableAppRating()
                }
                destinationId = R.id.feedbackSuccessFragmentOnline
            } else {
                destinationId = R.id.feedbackSuccessFragment
            }
            findNavController().navigate(destinationId)
            result = true
        }
        return result
    }

    override fun isTrustedUrl(url: String): Boolean {
        return false
    }

    override fun isExternalUrl(url: String): Boolean {
        return false
    }

    inner class FeedbackWebViewCallback(
        activity: AppCompatActivity,
        backendConfiguration: SCBackendConfiguration,
        private val urlHandlerCallback: UrlHandlerCallback
    ) : ExternalUrlWebViewClient(activity, backendConfiguration, urlHandlerCallback) {
        /**
         * The return value of shouldHandle is not used here; navigation is its only effect.
         */
        override fun onLoaded(url: String?) {
            super.onLoaded(url)
            urlHandlerCallback.shouldHandle(url)
        }
    }
}
