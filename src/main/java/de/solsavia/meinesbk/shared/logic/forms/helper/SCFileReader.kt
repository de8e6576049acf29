package de.solsavia.meinesbk.shared.logic.forms.helper

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem

/**
 * Reads the file behind an upload item, as text or as bytes; null when it cannot be read.
 */
interface SCFileReader {
    fun readFile(forItem: SCFormViewDataFileUploadItem): String?

    fun readFileToByteArray(forItem: SCFormViewDataFileUploadItem): ByteArray?
}
