package de.solsavia.meinesbk.shared.logic.forms.helper

/**
 * Told when a receipt file has been stored, with its location, or when storing failed.
 */
interface SCFormReceiptConverterCallback {
    fun onConversionFailed()

    fun onConversionFinished(fileUrl: String?)
}
