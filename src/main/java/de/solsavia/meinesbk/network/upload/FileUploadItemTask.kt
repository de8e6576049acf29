/*
 * Uploads one form file item through TusUploader. It reads the bytes from the item URI with
 * UriFileReader, hands them to the uploader and turns uploader events into UploadListener calls
 * tagged with this item. On construction it looks up a stored URL and offset for the current user
 * and URI, and if one exists the uploader continues from there. A restart request drops that
 * state, builds a fresh uploader and reads the file again.
 */
package de.solsavia.meinesbk.network.upload

import android.content.Context
import de.solsavia.meinesbk.valvono.storage.ByteArrayCallback
import de.solsavia.meinesbk.valvono.storage.UriFileReader
import de.solsavia.meinesbk.helper.common.FileNameResolver
import de.solsavia.meinesbk.network.tusupload.TusUploader
import de.solsavia.meinesbk.network.tusupload.UploadProgressListener
import de.solsavia.meinesbk.util.database.TusUploadDao
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class FileUploadItemTask(
    private val context: Context,
    private val configuration: SCBackendConfiguration,
    private val userManager: SCUserManager,
    override val item: SCFormViewDataFileUploadItem,
    private val callback: UploadListener
) : ItemUploader, ByteArrayCallback, UploadProgressListener {

    /**
     * Declared before uploader, because Kotlin runs property initializers in order and the
     * uploader needs fileName.
     */
    private val fileName: String = createFileName()
    private var uploader: TusUploader = savedUpload()?.let { (url, offset) ->
        TusUploader(context, configuration, userManager, this, fileName, url, offset)
    } ?: TusUploader(context, configuration, userManager, this, fileName)

    companion object {
        private const val TAG = "ImageUpload"
    }

    override fun startUpload() {
        SCLog.d(TAG, "startUpload: $fileName")
        val imageLoader = UriFileReader(context)
        imageLoader.loadBytes(item.uri, this)
    }

    override fun cancel() {
        SCLog.d(TAG, "cancel: ")
        uploader.cancel()
    }

    private fun createFileName(): String {
        // Falls back to the current time in milliseconds plus .jpeg when no name is resolved.
        var fileName = "${System.currentTimeMillis()}.jpeg"
        try {
            val name = FileNameResolver.getFileName(context, item.uri)
            if (name != null) {
                // URL-encodes the resolved name, so "my scan.pdf" becomes "my+scan.pdf".
                fileName = URLEncoder.encode(name, "UTF-8") ?: fileName
            }
        } catch (e: UnsupportedEncodingException) {
            SCLog.d(TAG, "getFileName: ", e)
        }
        return fileName
    }

    /**
     * An upload of this file that was cut off after some chunks resumes at the stored offset.
     */
    private fun savedUpload(): Pair<String, Int>? {
        val dao = TusUploadDao(context)
        // Opens its own TusUploadDao, separate from the manager's, since construction happens
        // before the manager opens its databases.
        return dao.loadUpload(dao.readableDatabase, userManager.userData?.username.orEmpty(), item.uri)
    }

    override fun onError(e: Exception) {
        SCLog.d(TAG, "onError: ", e)
        callback.onError(item, e)
    }

    override fun onStartedUpload(url: String) {
        SCLog.d(TAG, "onStartedUpload: $url")
        callback.onStartUpload(item)
    }

    override fun onRestartRequired() {
        SCLog.d(TAG, "onRestartRequired: ")
        // The new uploader gets no stored URL or offset, so the whole file is sent again from the
        // start.
        uploader = TusUploader(context, configuration, userManager, this, fileName)
        startUpload()
    }

    override fun onFinishedUpload(url: String) {
        SCLog.d(TAG, "onFinishedUpload: $url")
        callback.onFinishedUpload(item, url)
    }

    override fun onProgress(url: String, totalLength: Int, offset: Int) {
        SCLog.d(TAG, "onProgress: ")
        callback.onProgressUpdate(item, url, totalLength, offset)
    }

    override fun onBytes(bytes: ByteArray?) {
        if (bytes != null) {
            uploader.upload(bytes)
        } else {
            // Reports a null byte read as an error for this item; nothing is uploaded.
            callback.onError(item, IllegalArgumentException("FileConverterTask failed"))
        }
    }
}
