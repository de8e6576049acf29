/*
 * Drives one tus upload of an in-memory byte array and reports progress, completion, restart or
 * error through UploadProgressListener. A fresh upload at offset 0 first asks TusInitialUpload for
 * a URL; onUrlReceived stores it and sends the first chunk. Each onOffsetReceived then sends the
 * next chunk or finishes, so requests run strictly one after another. A resumed upload starts with
 * a known URL and offset, skips the bytes already stored and goes straight to chunks. The stream,
 * offset and URL are mutable state shared by these callbacks, so upload must be called before any
 * of them fire.
 */
package de.solsavia.meinesbk.network.tusupload

import android.content.Context
import com.android.volley.ClientError
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.min

internal class TusUploader(
    private val context: Context,
    private val configuration: SCBackendConfiguration,
    private val userManager: SCUserManager,
    private val callback: UploadProgressListener,
    private val filename: String,
    private var uploadUrl: String? = null,
    private var offset: Int = 0,
) : UploadCallback {

    companion object {
    }

    private var totalLength: Int = 0
    private var resumable = false
    private lateinit var inputStream: InputStream
    private var canceled = false

    private fun sendChunk() {
        SCLog.d("TusUploader", "doDataUpload: ")

        // Cancel only stops the next chunk: a request already in flight still completes and calls
        // back, and no listener method reports the cancel.
        if (canceled) {
            SCLog.d("TusUploader", "doDataUpload: user canceled upload")
            return
        }

        if (uploadUrl == null) {
            SCLog.d("TusUploader", "doDataUpload: no upload url given")
            callback.onError(IllegalStateException("no upload url given"))
            return
        }

        val upload: ByteArray
        val remainingBytes = totalLength - offset
        val read: Int
        // Chunks are at most 51200 bytes; e.g. 120000 bytes go out as 51200, 51200 and 17600, with
        // the last one sized by the remainder.
        val chunkSize = min(51200, remainingBytes)

        upload = ByteArray(chunkSize)
        try {
            read = inputStream.read(upload, 0, chunkSize)
        } catch (ioException: IOException) {
            SCLog.e("TusUploader", "doDataUpload: ", ioException)
            callback.onError(ioException)
            return
        }

        if (read == -1) {
            SCLog.d("TusUploader", "doDataUpload: no bytes remain to read")
            callback.onError(IllegalStateException("no bytes remain to read"))
            return
        }

        TusDataUpload.upload(
            context,
            userManager,
            upload,
            offset,
            uploadUrl ?: "",
            this@TusUploader
        )
    }

    private fun sendInitialRequest() {
        SCLog.d("TusUploader", "doInitialUpload: ")
        TusInitialUpload.requestInitialUpload(
            context,
            configuration,
            userManager,
            filename,
            totalLength.toLong(),
            this@TusUploader
        )
    }

    override fun onUrlReceived(url: String?, exception: Exception?) {
        SCLog.d("TusUploader", "onFinishedInitialRequest: url: $url")
        // A blank URL counts as failure: the given exception is forwarded, or a generic one when
        // none came with it.
        if (url.isNullOrBlank()) {
            if (exception != null) {
                callback.onError(exception)
            } else {
                callback.onError(IllegalArgumentException("no url responded from initial request"))
            }
        } else {
            callback.onStartedUpload(url)
            uploadUrl = url
            sendChunk()
        }
    }

    override fun onOffsetReceived(offset: Int?, exception: Exception?) {
        SCLog.d("TusUploader", "onFinishedInitialRequest: offset: $offset/$totalLength")
        // Only a resumed upload treats 404 or 410 as the stored upload being gone, and asks the
        // listener to restart instead of reporting an error.
        if (resumable && exception is ClientError) {
            val responseCode = exception.networkResponse.statusCode
            if (responseCode == 404 || responseCode == 410) {
                SCLog.d(
                    "TusUploader",
                    "onFinishedInitialRequest: could not find resource, restart upload"
                )
                // restart upload
                callback.onRestartRequired()
                return
            }
        }
        // The offset reported by the server replaces the local one, so the next chunk starts where
        // the server says its data ends.
        if (offset != null) {
            this.offset = offset
        }
        if (exception != null) {
            callback.onError(exception)
        } else {
            callback.onProgress(uploadUrl ?: "", totalLength, this.offset)
            // Completion is detected once the server's offset reaches the total length, e.g.
            // 120000 of 120000 after the third chunk.
            if (this.offset < totalLength) {
                sendChunk()
            } else {
                callback.onFinishedUpload(uploadUrl ?: "")
            }
        }
    }

    fun cancel() {
        SCLog.d("TusUploader", "cancel: ")
        canceled = true
    }

    fun upload(data: ByteArray) {
        SCLog.d("TusUploader", "doUpload: ")
        totalLength = data.size
        inputStream = ByteArrayInputStream(data)
        // A non-zero offset means the upload URL is already known, so the creation request is
        // skipped, the bytes the server holds are passed over, and a lost upload restarts.
        if (this.offset == 0) {
            sendInitialRequest()
        } else {
            // This flag is what enables the 404/410 restart path in onOffsetReceived; a fresh
            // upload never sets it.
            resumable = true
            inputStream.skip(this.offset.toLong())
            sendChunk()
        }
    }

}
