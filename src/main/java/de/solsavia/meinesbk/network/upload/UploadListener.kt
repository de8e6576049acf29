package de.solsavia.meinesbk.network.upload

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem

/**
 * Follows the upload of the items of a form: start, progress, the url the file ended at, and
 * errors.
 */
interface UploadListener {
    fun onStartUpload(item: SCFormViewDataFileUploadItem)

    fun onProgressUpdate(item: SCFormViewDataFileUploadItem, url: String, totalLength: Int, offset: Int)

    fun onFinishedUpload(item: SCFormViewDataFileUploadItem, destinationUrl: String)

    fun onError(item: SCFormViewDataFileUploadItem, exception: Exception)
}
