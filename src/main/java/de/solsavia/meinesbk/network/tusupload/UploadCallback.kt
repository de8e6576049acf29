package de.solsavia.meinesbk.network.tusupload

/**
 * The answers of the tus requests: the upload url of the creation request and the offset of each
 * chunk request. A null value comes with the exception that caused it.
 */
interface UploadCallback {
    fun onUrlReceived(url: String?, exception: Exception?)

    fun onOffsetReceived(offset: Int?, exception: Exception?)
}
