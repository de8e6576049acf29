package de.solsavia.meinesbk.network.tusupload

/**
 * Follows one tus upload: the upload url once the server created it, each accepted chunk, the
 * end, a restart when the server lost the upload, and errors.
 */
interface UploadProgressListener {
    fun onError(e: Exception)

    fun onStartedUpload(url: String)

    fun onRestartRequired()

    fun onFinishedUpload(url: String)

    fun onProgress(url: String, totalLength: Int, offset: Int)
}
