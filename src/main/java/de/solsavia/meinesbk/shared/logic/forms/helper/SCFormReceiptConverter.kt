package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Stores a receipt given as Base64 data as a file the user can open.
 */
interface SCFormReceiptConverter {
    fun createFile(filename: String, size: Long, data: String, callback: SCFormReceiptConverterCallback)
}
