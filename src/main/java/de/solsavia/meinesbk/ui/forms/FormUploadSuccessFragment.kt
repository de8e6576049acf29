/*
 * Shows the success screen after a form upload. onCreate reads an optional receipt id and survey
 * link from the fragment arguments. setUpViews fills the shared finish layout with the success
 * image and texts. The receipt-download button and the survey container are shown only when their
 * argument is non-blank; otherwise they are hidden and their click listeners cleared. The
 * secondary button and reset both return home: they reset formHandler and navigate to
 * homeWebViewFragment, clearing the back stack up to it.
 */
package de.solsavia.meinesbk.ui.forms

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingEvent
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.online.OnlineActivity

class FormUploadSuccessFragment : FormUploadFinishFragment() {

    /**
     * Comes from ARGS_KEY_RECEIPT_ID and stays null when that argument is absent, which hides the
     * primary button.
     */
    private var receiptId: String? = null
    /**
     * Comes from ARGS_KEY_SURVEY_LINK and stays null when that argument is absent, which hides the
     * survey container.
     */
    private var surveyLink: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingManager()?.trackView(SCTrackingView.DocumentUploadSuccess)

        // With no arguments bundle, both fields keep their null defaults.
        arguments?.let { arguments ->
            this.receiptId = arguments.getString(ARGS_KEY_RECEIPT_ID)
            this.surveyLink = arguments.getString(ARGS_KEY_SURVEY_LINK)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Progress and title are only updated when the host is OnlineActivity; under any other
        // host just an error is logged.
        val onlineActivity = activity as? OnlineActivity
        if (onlineActivity != null) {
            onlineActivity.run {
                val formProgress = formHandler.pageProgressForUpload()
                getProgressLayout()?.setProgress(formProgress.step, formProgress.countOfSteps, false)
                supportActionBar?.setTitle(getString(R.string.form_finish_successful_title))
            }
        } else {
            SCLog.e("FormUploadSuccessFragment", "onViewCreated: can't access activity as OnlineActivity")
        }
    }

    override fun setUpViews() {
        super.setUpViews()

        view?.findViewById<ImageView>(ResourceIds.formFinishImage)
            ?.setImageResource(R.drawable.image_success)

        view?.findViewById<TextView>(ResourceIds.formFinishHeadline)
            ?.setText(R.string.form_finish_successful_headline)

        view?.findViewById<TextView>(ResourceIds.formFinishMessage)
            ?.setText(R.string.form_finish_successful_message)

        view?.findViewById<Button>(ResourceIds.formFinishButtonSecondary)
            ?.setText(R.string.form_finish_successful_action_secondary)

        // Unlike the primary and survey buttons, this button is not shown or hidden here; it only
        // gets its text and a home listener.
        view?.findViewById<Button>(ResourceIds.formFinishButtonSecondary)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                navigateToHome()
            }

        })

        // isNullOrBlank treats null, "" and "   " alike, so any of them hides the button.
        configurePrimaryButton(!receiptId.isNullOrBlank())
        configureSurveyButton(!surveyLink.isNullOrBlank())
    }

    override fun reset() {
        // backEnabled is cleared before leaving, so a reset always ends on the home screen.
        backEnabled = false
        navigateToHome()
    }

    private fun configurePrimaryButton(visible: Boolean) {
        if (visible) {
            view?.findViewById<Button>(ResourceIds.formFinishButtonPrimary)?.visibility = View.VISIBLE

            view?.findViewById<Button>(ResourceIds.formFinishButtonPrimary)
                ?.setText(R.string.form_finish_successful_action_primary)

            view?.findViewById<Button>(ResourceIds.formFinishButtonPrimary)
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        trackingManager()?.trackEvent(SCTrackingView.DocumentUploadSuccess,
                            SCTrackingEvent.FormReceiptDownload)

                        // Uses receiptId as it is at click time; when formHandler is null, the
                        // Elvis branch logs an error instead of downloading.
                        receiptId?.let { receiptId ->
                            formHandler?.downloadReceipt(receiptId)
                                ?: SCLog.e("FormUploadSuccessFragment", "configureView#primaryButton.OnClickListener: form handler is not initialized")
                        }
                    }

                })
        } else {
            view?.findViewById<Button>(ResourceIds.formFinishButtonPrimary)?.visibility = View.GONE
            view?.findViewById<Button>(ResourceIds.formFinishButtonPrimary)
                ?.setOnClickListener(null)
        }
    }

    private fun configureSurveyButton(visible: Boolean) {
        if (visible) {
            view?.findViewById<LinearLayout>(ResourceIds.formFinishSurveyContainer)?.visibility = View.VISIBLE

            // ORs the underline flag into the existing paint flags, keeping any other flags
            // already set on the button.
            requireView().findViewById<Button>(ResourceIds.formFinishButtonSurvey)
                .paintFlags = (requireView().findViewById<Button>(ResourceIds.formFinishButtonSurvey).paintFlags or Paint.UNDERLINE_TEXT_FLAG)

            view?.findViewById<Button>(ResourceIds.formFinishButtonSurvey)?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    trackingManager()?.trackEvent(SCTrackingView.DocumentUploadSuccess,
                        SCTrackingEvent.FormSurvey)

                    val args = Bundle()
                    // This string key is what the survey destination receives; the empty fallback
                    // only applies if surveyLink is null when clicked.
                    args.putString("ARGS_KEY_SURVEY_URL", surveyLink ?: "")

                    this@FormUploadSuccessFragment.findNavController().navigate(R.id.formSurveyFragment, args)
                }

            })
        } else {
            view?.findViewById<LinearLayout>(ResourceIds.formFinishSurveyContainer)?.visibility = View.GONE
            view?.findViewById<Button>(ResourceIds.formFinishButtonSurvey)?.setOnClickListener(null)
        }
    }

    private fun navigateToHome() {
        // Form state is reset before navigating, so the home screen starts without the finished
        // form.
        formHandler?.reset()
        // Inclusive popUpTo on the home destination plus single-top pops everything up to and
        // including home, then shows it again, leaving one home entry rather than stacking
        // another.
        val optionsBuilder = NavOptions.Builder()
            .setLaunchSingleTop(true)
            .setPopUpTo(R.id.homeWebViewFragment, true)
        (activity as? OnlineActivity)?.navigateToDestination(id = R.id.homeWebViewFragment, navOptions = optionsBuilder.build())
    }

    companion object {
        /**
         * Keys callers must use when building this fragment's arguments; both values are read as
         * strings.
         */
        const val ARGS_KEY_RECEIPT_ID = "ARGS_KEY_RECEIPT_ID"
        const val ARGS_KEY_SURVEY_LINK = "ARGS_KEY_SURVEY_LINK"
    }

}
