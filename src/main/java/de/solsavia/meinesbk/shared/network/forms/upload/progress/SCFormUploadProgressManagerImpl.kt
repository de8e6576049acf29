/*
 * Tracks progress per file upload item and merges it into one overall percentage across all items
 * started since the last onFinishUpload.
 */
package de.solsavia.meinesbk.shared.network.forms.upload.progress

import de.solsavia.meinesbk.shared.datamodel.forms.FormUploadProgress
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem

class SCFormUploadProgressManagerImpl : SCFormUploadProgressManager {

    //region Local properties
    private var uploadData: MutableMap<SCFormViewDataFileUploadItem, FormUploadProgress> = mutableMapOf()
    //endregion

    //region SCFormUploadProgressManager Implementation
    override fun onStartUpload(item: SCFormViewDataFileUploadItem) {
        // An item is counted only after onStartUpload; it starts at zero, and a repeated start for
        // the same item replaces its entry.
        uploadData[item] = FormUploadProgress()
    }

    override fun getUploadProgress(
        forItem: SCFormViewDataFileUploadItem,
        total: Int,
        progress: Int
    ): Int {
        // Unknown items return 0 and are not added, so their progress never enters the total.
        return if (uploadData.containsKey(forItem)) {
            val uploadProgress = uploadData[forItem]
            uploadProgress?.let {
                // The total is set only once, by the first call that finds it still 0; later
                // totals for the same item are ignored.
                if (it.total == 0) {
                    it.total = total
                }

                it.uploaded = progress
                uploadData[forItem] = it
                calculateDocumentUploadProgress()
            } ?: 0

        } else {
            0
        }
    }

    override fun onFinishUpload() {
        uploadData = mutableMapOf()
    }
    //endregion

    //region Utilities
    private fun calculateDocumentUploadProgress(): Int {
        var total = 0
        var uploaded = 0

        uploadData.forEach {
            total += it.value.total
            uploaded += it.value.uploaded
        }

        // Sums across all items, e.g. A 100 of 200 and B 0 of 300 gives 100*100/500 = 20; Long
        // arithmetic keeps uploaded*100 from overflowing Int.
        return if (total == 0) 0 else ((uploaded.toLong() * 100) / total).toInt()
    }
    //endregion
}
