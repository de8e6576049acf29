/*
 * Shows a survey page in a web view whose start address comes from the fragment arguments.
 * onCreate reads the "ARGS_KEY_SURVEY_URL" string and keeps it only when it starts with the survey
 * host prefix, and getStartUrl then hands it to the base web view fragment. createWebViewCallbacks
 * wires in a SurveyUrlCallback that answers isAllowed for survey-host addresses itself. Loading
 * start and end show and hide the host's loading overlay when the host is an OnlineActivity.
 */
package de.solsavia.meinesbk.ui.forms

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.solsavia.meinesbk.helper.webview.callback.BaseWebViewClientCallback
import de.solsavia.meinesbk.helper.webview.callback.WebViewBridge
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.ui.base.BaseWebViewFragment2
import de.solsavia.meinesbk.ui.online.OnlineActivity

class FormSurveyWebFragment : BaseWebViewFragment2() {

    /**
     * Keeps its initial value unless onCreate accepts a url, so getStartUrl returns that initial
     * value when arguments are missing or rejected.
     */
    private var surveyUrl = ""

    override fun getStartUrl(): String {
        return surveyUrl
    }

    override fun createWebViewCallbacks(): WebViewBridge? {
        // When the host is not an AppCompatActivity, this returns null and no bridge is created.
        val isHomeActivity: AppCompatActivity? = activity as? AppCompatActivity
        return isHomeActivity?.let { SurveyUrlCallback(it, backendConfiguration) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle == null) {
            SCLog.e(TAG, "onCreate: no arguments given")
            return
        }
        val url = bundle.getString("ARGS_KEY_SURVEY_URL")
        if (url == null) {
            SCLog.e(TAG, "onCreate: given bundle doesn't contains a survey url")
        } else {
            // This is a plain prefix test. A url that starts with this prefix passes whatever path
            // follows it, while one with another scheme or host is logged and dropped.
            if (url.startsWith("https://survey.insurer.example")) {
                surveyUrl = url
            } else {
                SCLog.e(TAG, "onCreate: given url is no survey url")
            }
        }
    }

    override fun onLoadingStarted() {
        val activity = (activity as? OnlineActivity)
        activity?.showLoadingOverlay()
    }

    override fun onLoadingFinished() {
        val activity = (activity as? OnlineActivity)
        activity?.hideLoadingOverlay()
    }

    private class SurveyUrlCallback(activity: AppCompatActivity, backendConfiguration: SCBackendConfiguration) : BaseWebViewClientCallback(activity, backendConfiguration) {
        override fun isAllowed(url: String): Boolean {
            // Survey-host urls return false here, and every other url falls through to the base
            // rule.
            if (url.startsWith("https://survey.insurer.example"))
                return false

            return super.isAllowed(url)
        }
    }

    companion object {
        private const val TAG = "SurveyWebFragment"
    }
}
