package de.solsavia.meinesbk.network.upload

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem

/**
 * Uploads the file of one item; cancel stops it before its next chunk.
 */
interface ItemUploader {
    val item: SCFormViewDataFileUploadItem

    fun startUpload()

    fun cancel()
}
