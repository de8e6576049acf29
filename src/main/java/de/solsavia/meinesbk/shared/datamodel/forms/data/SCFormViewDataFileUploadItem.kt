package de.solsavia.meinesbk.shared.datamodel.forms.data

import android.net.Uri

/**
 * Item that can be added or removed in the [SCFormViewDataFileUpload]
 */
class SCFormViewDataFileUploadItem(
    val uri: Uri = Uri.EMPTY,
    var filename: String = "",
    var uploadUrl: String = ""
) {
    /**
     * Used for duplicate checks and the joined upload field value.
     */
    val value: String
        get() = filename
}
