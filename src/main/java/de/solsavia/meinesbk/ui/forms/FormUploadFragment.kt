/*
 * Runs a form upload through the host activity's SCFormHandler and turns its outcome into
 * navigation. onCreate takes the handler from an OnlineActivity and registers a back-press
 * callback that cancels the upload. onViewCreated then starts the upload with this fragment as the
 * SCFormUploadManagerCallback and wires up the cancel button. Each upload-manager callback posts
 * its work to the main looper, where it updates the progress bar or cancel button, or navigates to
 * the failed or success screen with the result in the arguments. Both result screens replace this
 * one on the back stack.
 */
package de.solsavia.meinesbk.ui.forms

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.ResourceIds
import de.solsavia.meinesbk.extension.view.trackingManager
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCFormUploadResult
import de.solsavia.meinesbk.shared.datamodel.privacy.SCTrackingView
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.handler.SCFormHandler
import de.solsavia.meinesbk.shared.network.forms.upload.SCFormUploadManagerCallback
import de.solsavia.meinesbk.ui.online.OnlineActivity

class FormUploadFragment : Fragment(), SCFormUploadManagerCallback {

    /**
     * Set only in onCreate from an OnlineActivity host and stays null otherwise; every use checks
     * for null.
     */
    private var formHandler: SCFormHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.trackingManager()?.trackView(SCTrackingView.DocumentUpload)

        val activity: OnlineActivity? = this.activity as? OnlineActivity
        if (activity != null) {
            this.formHandler = activity.formHandler
        } else {
            this.postUploadResult(SCFormUploadResult.CANCELED)
        }

        // Back press cancels the running upload instead of leaving the screen
        val activity2: ComponentActivity? = this.activity
        // The callback is bound to this fragment's lifecycle, so it only intercepts back presses
        // while the fragment is active. The first press cancels the upload and disables the
        // callback, so a second press gets the default back handling. Without a handler, the
        // callback stays enabled and only logs.
        activity2?.onBackPressedDispatcher?.addCallback(this) {
            val handler = this@FormUploadFragment.formHandler
            if (handler != null) {
                handler.cancelFormUpload()
                this.isEnabled = false
            } else {
                SCLog.e(TAG,"onCreate#onBackPressed: form handler is not initialized")
            }
        } ?: SCLog.e(TAG, "onCreate: Can not attach callback to onBackPressedDispatcher")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_form_upload, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val handler = this.formHandler
        if (handler != null) {
            // The upload starts only once the view exists, so posted callbacks can find the
            // progress bar and cancel button. A retry from the failed screen creates a new
            // instance and starts a new upload here.
            handler.startFormUpload(this)
        } else {
            SCLog.e(TAG, "onCreateView: form handler is not initialized")
        }

        val cancelButton: Button? = this.view?.findViewById(ResourceIds.uploadCancelButton)
        cancelButton?.let { it.setOnClickListener {
            this.formHandler?.cancelFormUpload()
        }}
    }

    override fun uploadManagerUploadCanceled() {
        SCLog.d(TAG, "uploadManagerUploadCanceled:")

        // Posting to the main looper keeps navigation on the main thread, whichever thread the
        // upload manager calls from. If the host is no longer an OnlineActivity by then,
        // postUploadResult does nothing.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            this.postUploadResult(SCFormUploadResult.CANCELED)
        }
    }

    override fun uploadManagerUploadCancellationChanged(enabled: Boolean) {
        SCLog.d(TAG, "uploadManagerUploadCancellationChanged:")

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // The upload manager can switch cancellation on and off. When it is off, the button is
            // hidden and its listener cleared; when it is on, the listener is bound again.
            this.view?.findViewById<Button>(ResourceIds.uploadCancelButton)?.let { it.isEnabled = enabled }
            if (enabled) {
                this.view?.findViewById<Button>(ResourceIds.uploadCancelButton)?.let { it.visibility = View.VISIBLE }
                this.view?.findViewById<Button>(ResourceIds.uploadCancelButton)?.let { it.setOnClickListener {
                    this.formHandler?.cancelFormUpload()
                }}
            } else {
                this.view?.findViewById<Button>(ResourceIds.uploadCancelButton)?.let { it.visibility = View.GONE }
                this.view?.findViewById<Button>(ResourceIds.uploadCancelButton)?.let { it.setOnClickListener(null) }
            }
        }
    }

    override fun uploadManagerUploadFailed() {
        SCLog.d(TAG, "uploadManagerUploadFailed:")

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            this.postUploadResult(SCFormUploadResult.FAILED)
        }
    }

    override fun uploadManagerUploadFinished(surveyLink: String?, receiptId: String?) {
        SCLog.d(TAG, "uploadManagerUploadFinished:")

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            this.postUploadSuccess(surveyLink, receiptId)
        }
    }

    override fun uploadManagerUploadProgressChanged(progress: Int) {
        SCLog.d(TAG, "uploadManagerUploadProgressChanged: progress at $progress")

        val handler = Handler(Looper.getMainLooper())
        handler.post {
            // view is null once the view is destroyed, so late progress updates are dropped
            // silently. The value is written as given, with no clamping here.
            val progressBar: ProgressBar? = this.view?.findViewById(ResourceIds.uploadProgressBar)
            progressBar?.progress = progress
        }
    }

    /**
     * CANCELED and FAILED both go to formUploadFailedFragment, which picks its texts from this
     * value. Setting popUpTo with inclusive true removes this upload screen, so back from the
     * result never reopens a finished upload. Without an OnlineActivity host, nothing navigates.
     */
    private fun postUploadResult(result: SCFormUploadResult) {
        val arguments = Bundle().apply {
            this.putSerializable("ARGS_KEY_UPLOAD_RESULT", result.value)
        }

        val options = NavOptions.Builder()
            .setPopUpTo(R.id.formUploadFragment, true)
            .build()

        val activity: OnlineActivity? = this.activity as? OnlineActivity
        if (activity != null) {
            activity.navigateToDestination(R.id.formUploadFailedFragment, arguments, options)
        }
    }

    private fun postUploadSuccess(surveyLink: String?, receiptId: String?) {
        val arguments = Bundle().apply {
            // surveyLink and receiptId are stored under their keys even when null.
            this.putSerializable("ARGS_KEY_UPLOAD_RESULT", SCFormUploadResult.SUCCEEDED.value)
            this.putString("ARGS_KEY_SURVEY_LINK", surveyLink)
            this.putString("ARGS_KEY_RECEIPT_ID", receiptId)
        }

        val options = NavOptions.Builder()
            .setPopUpTo(R.id.formUploadFragment, true)
            .build()

        val activity: OnlineActivity? = this.activity as? OnlineActivity
        if (activity != null) {
            activity.navigateToDestination(R.id.formUploadSuccessFragment, arguments, options)
        }
    }

    companion object {
        private const val TAG = "FormUploadFragment"
    }
}
