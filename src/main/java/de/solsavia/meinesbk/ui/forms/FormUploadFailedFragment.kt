/*
 * Turns the shared upload-finish screen into the screen shown after an upload fails or is
 * canceled. setUpViews runs the base setup first, then hides the content block, swaps in the error
 * image, picks failure or cancel texts from uploadResult and relabels both buttons. The primary
 * button returns to the upload screen for a retry. The secondary button and reset both lead up the
 * stack to the form detail screen. onCreate records a tracking view, and onViewCreated sets the
 * toolbar title when the host is an OnlineActivity.
 */
package de.solsavia.meinesbk.ui.forms

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.navigateUpToFragment
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCFormUploadResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.ui.custom.TextView
import de.solsavia.meinesbk.ui.online.OnlineActivity

class FormUploadFailedFragment: FormUploadFinishFragment() {

    override fun setUpViews() {
        super.setUpViews()

        val contentContainer: LinearLayout? = this.view?.findViewById(ResourceIds.finishContentLayout)
        contentContainer?.let { it.visibility = View.GONE }

        val stageImageView: ImageView? = this.view?.findViewById(ResourceIds.finishStageImage)
        stageImageView?.let { it.setImageResource(R.drawable.image_error) }

        // Only FAILED gets the failure texts; every other result, such as CANCELED, shows the
        // canceled texts.
        if (this.uploadResult == SCFormUploadResult.FAILED) {
            val headlineTextView: TextView? = this.view?.findViewById(ResourceIds.finishHeadline)
            headlineTextView?.let { it.setText(R.string.form_finish_failure_headline) }

            val messageTextView: TextView? = this.view?.findViewById(ResourceIds.finishMessage)
            messageTextView?.let { it.setText(R.string.form_finish_failure_message) }

        } else {
            val headlineTextView: TextView? = this.view?.findViewById(ResourceIds.finishHeadline)
            headlineTextView?.let { it.setText(R.string.form_finish_failure_headline_canceled) }

            val messageTextView: TextView? = this.view?.findViewById(ResourceIds.finishMessage)
            messageTextView?.let { it.setText(R.string.form_finish_failure_message_canceled) }
        }

        val primaryActionButton: Button? = this.view?.findViewById(ResourceIds.finishPrimaryButton)
        primaryActionButton?.let { it.setText(R.string.form_finish_failure_action_primary) }

        val secondaryActionButton: Button? = this.view?.findViewById(ResourceIds.finishSecondaryButton)
        secondaryActionButton?.let { it.setText(R.string.form_finish_failure_action_secondary) }

        this.view?.findViewById<Button>(ResourceIds.finishPrimaryButton)?.let { it.visibility = View.VISIBLE }

        // Retry: go back to the upload screen and drop this one from the back stack
        this.view?.findViewById<Button>(ResourceIds.finishPrimaryButton)?.let { it.setOnClickListener {
            // Navigating to formUploadFragment creates a fresh upload screen, whose onViewCreated
            // starts the upload again. Popping this fragment inclusively keeps the failed screen
            // off the back stack, so pressing back from the retry does not land here.
            this.findNavController().navigate(
                R.id.formUploadFragment,
                null,
                NavOptions.Builder()
                    .setPopUpTo(R.id.formUploadFailedFragment, true)
                    .build()
            )
        }}

        this.view?.findViewById<Button>(ResourceIds.finishSecondaryButton)?.let { it.setOnClickListener {
            this.openFormDetail()
        }}
    }

    /**
     * Clears the base class's backEnabled flag, then goes up to the form detail screen, the same
     * target as the secondary button.
     */
    override fun reset() {
        this.backEnabled = false

        this.openFormDetail()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tracking happens in onCreate, so the view is recorded once per fragment creation rather
        // than each time the view is rebuilt.
        this.trackingManager()?.trackView(SCTrackingView.DocumentUploadFailure)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity: OnlineActivity? = this.activity as? OnlineActivity
        if (activity != null) {
            activity.supportActionBar?.title = this.getString(R.string.form_finish_failure_title)
        } else {
            SCLog.e(TAG, "onViewCreated: can't access activity as OnlineActivity")
        }
    }

    /**
     * Goes up within content_frame to formDetailFragment. When the host is not an OnlineActivity,
     * nothing happens and nothing is logged.
     */
    private fun openFormDetail() {
        val activity: OnlineActivity? = this.activity as? OnlineActivity
        if (activity != null) {
            activity.navigateUpToFragment(
                R.id.content_frame,
                R.id.formDetailFragment
            )
        }
    }

    companion object {
        private const val TAG = "FormUploadFailedFragment"
    }
}
