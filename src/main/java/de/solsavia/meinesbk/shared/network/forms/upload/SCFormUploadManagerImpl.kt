/*
 * Submits a form in two phases: file attachments found on the form's visible input pages go
 * through the file upload manager first, and the form data goes through the data upload manager
 * only after all files succeed, or at once if there are none. The class is the callback for both
 * managers, so their events move a small state machine (IDLE, FILE_UPLOAD,
 * FILE_UPLOAD_FINISH_REQUEST, DATA_UPLOAD) and become progress, cancelability and outcome calls on
 * the caller's callback. startUpload must come first, since it sets the form and callback that
 * later events read; reset clears both and returns to IDLE.
 */
package de.solsavia.meinesbk.shared.network.forms.upload

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormUploadResponse
import de.solsavia.meinesbk.shared.datamodel.forms.request.SCAPIFormUploadResponseCode
import de.solsavia.meinesbk.shared.datamodel.forms.view.SCForm
import de.solsavia.meinesbk.shared.logic.common.SCLog

class SCFormUploadManagerImpl(

    private val fileUploadManager: SCFileUploadManager,
    private val dataUploadManager: SCFormDataUploadManager

) : SCFormUploadManager,
    SCFileUploadManagerCallback,
    SCFormDataUploadManagerCallback {

    //region Local properties
    private var callback: SCFormUploadManagerCallback? = null
    /**
     * Form and callback are set only between startUpload and reset; while they are null, every
     * notification is skipped through the safe calls.
     */
    private var form: SCForm? = null
    /**
     * Only FILE_UPLOAD counts as cancelable, both here in cancelUpload and in
     * updateUploadCancelable.
     */
    private var state: FormUploadState = FormUploadState.IDLE
    //endregion

    //region SCFormUploadManager implementation
    override fun cancelUpload() {
        SCLog.d(TAG, "cancelUpload:")
        // Once the finish request or the data upload has started, a cancel request is only logged
        // and the upload continues.
        when (state) {
            FormUploadState.FILE_UPLOAD -> fileUploadManager.cancelUpload()
            else -> SCLog.d(TAG, "cancelUpload: state is not cancelable")
        }
    }

    override fun startUpload(form: SCForm, callback: SCFormUploadManagerCallback) {
        SCLog.d(TAG, "startUpload:")
        // Both fields are stored before the file check because startFormUpload and the file
        // manager callbacks read them.
        this.form = form
        this.callback = callback

        checkForFileUpload(form)
    }
    //endregion

    override fun dataUploadManagerUploadFailed() {
        SCLog.d(TAG, "dataUploadManagerUploadFailed:")
        this.callback?.uploadManagerUploadFailed()

        reset()
    }

    override fun dataUploadManagerUploadFinished(response: SCAPIFormUploadResponse) {
        SCLog.d(TAG, "dataUploadManagerUploadFinished:")
        // Success means the response code equals CODE_SUCCESS's value; any other code is reported
        // as a failure, and the manager resets in both cases.
        if (response.code == SCAPIFormUploadResponseCode.CODE_SUCCESS.value) {
            callback?.uploadManagerUploadFinished(form?.surveyLink, response.receiptId)
        } else {
            callback?.uploadManagerUploadFailed()
        }

        reset()
    }

    //region SCFileUploadManagerCallback implementation
    override fun fileUploadManagerAllUploadsSucceeded() {
        SCLog.d(TAG, "fileUploadManagerAllUploadsSucceeded:")
        // If the form was cleared in the meantime, the data phase cannot run, so this goes down
        // the data-failure path, which also resets.
        form?.let {
            startFormUpload(it)
        } ?: run {
            dataUploadManagerUploadFailed()
        }
    }

    override fun fileUploadManagerStartedUploadFinishedRequest() {
        SCLog.d(TAG, "fileUploadManagerStartedUploadFinishedRequest:")
        // Jumps to the file-phase ceiling of 90 and marks the upload as not cancelable while the
        // file manager sends its finish request.
        callback?.uploadManagerUploadProgressChanged(PROGRESS_FILE_UPLOAD_MAX)
        state = FormUploadState.FILE_UPLOAD_FINISH_REQUEST
        updateUploadCancelable()
    }

    override fun fileUploadManagerUploadCanceled() {
        SCLog.d(TAG, "fileUploadManagerUploadCanceled:")
        callback?.uploadManagerUploadCanceled()

        reset()
    }

    override fun fileUploadManagerUploadFailed(item: SCFormViewDataFileUploadItem?) {
        SCLog.d(TAG, "fileUploadManagerUploadFailed:")
        // Only forwards the failure; form, callback and state are left as they are here.
        callback?.uploadManagerUploadFailed()
    }

    override fun fileUploadManagerUploadProgress(
        item: SCFormViewDataFileUploadItem,
        progress: Int
    ) {
        SCLog.d(TAG, "fileUploadManagerUploadProgress:")
        calculateProgress(progress)
    }

    override fun fileUploadManagerUploadStarted(item: SCFormViewDataFileUploadItem) {
        SCLog.d(TAG, "fileUploadManagerUploadStarted:")
    }

    override fun fileUploadManagerUploadSucceeded(item: SCFormViewDataFileUploadItem) {
        SCLog.d(TAG, "fileUploadManagerUploadSucceeded:")
    }
    //endregion

    //region Utilities
    private fun calculateProgress(itemProgress: Int) {
        // Scales one item's 0–100 percentage into the 0–90 band for files, e.g. 50 gives 50*90/100
        // = 45, and integer division rounds down, so 33 gives 29.
        val currentProgress = (itemProgress * PROGRESS_FILE_UPLOAD_MAX) / 100
        callback?.uploadManagerUploadProgressChanged(currentProgress)
    }

    private fun checkForFileUpload(form: SCForm) {
        val fileUploads = mutableListOf<SCFormViewDataFileUpload>()

        // Only visible view data is scanned, so hidden upload fields never start the file phase.
        form.inputPages.forEach { page ->
            page.visibleViewData.forEach { data ->
                if (data is SCFormViewDataFileUpload) {
                    fileUploads.add(data)
                }
            }
        }

        if (fileUploads.isEmpty()) {
            startFormUpload(form)
        } else {
            startFileUpload(fileUploads)
        }
    }

    private fun reset() {
        fileUploadManager.reset()
        form = null
        callback = null
        state = FormUploadState.IDLE
    }

    private fun startFileUpload(list: List<SCFormViewDataFileUpload>) {
        // State is set before the notification so updateUploadCancelable reports true for this
        // phase.
        state = FormUploadState.FILE_UPLOAD
        updateUploadCancelable()

        fileUploadManager.startUpload(list, this)
    }

    private fun startFormUpload(form: SCForm) {
        state = FormUploadState.DATA_UPLOAD
        updateUploadCancelable()

        // Progress stops at 95 before the request is sent; completion is signalled through the
        // finished callback, not through another progress value.
        callback?.uploadManagerUploadProgressChanged(PROGRESS_FORM_UPLOAD)
        dataUploadManager.startUpload(form, this)
    }

    private fun updateUploadCancelable() {
        val cancelable = (state == FormUploadState.FILE_UPLOAD)
        callback?.uploadManagerUploadCancellationChanged(cancelable)
    }

    companion object {
        /**
         * File uploads fill 0–90 of the overall progress, and the data upload is shown as 95.
         */
        private const val PROGRESS_FILE_UPLOAD_MAX = 90
        private const val PROGRESS_FORM_UPLOAD = 95


        private const val TAG = "SCFormUploadManagerImpl"
    }
    //endregion
}
