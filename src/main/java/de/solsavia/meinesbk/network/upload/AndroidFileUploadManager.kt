/*
 * Runs a batch of form file uploads in this order: startUpload builds the tasks, opens
 * TusUploadDao databases and starts every task. The listener methods then record the upload URL
 * and offset per user and item URI and pass progress on to the callback. Once the count of
 * finished URLs matches the task count, the URLs go to the converter. Its success result renames
 * items, drops their stored rows and deletes the scan folder. reset and cancelUpload are the two
 * ways to stop, and only reset closes the databases and clears the stored callback.
 */
package de.solsavia.meinesbk.network.upload

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import de.solsavia.meinesbk.util.database.TusUploadDao
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestParameter
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCAPIFileUploadConverterRequestResponse
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUpload
import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.forms.upload.SCFileUploadConverterRequestManager
import de.solsavia.meinesbk.shared.network.forms.upload.SCFileUploadConverterRequestManagerCallback
import de.solsavia.meinesbk.shared.network.forms.upload.SCFileUploadManager
import de.solsavia.meinesbk.shared.network.forms.upload.SCFileUploadManagerCallback
import de.solsavia.meinesbk.shared.network.forms.upload.progress.SCFormUploadProgressManager
import de.solsavia.meinesbk.shared.network.forms.upload.progress.SCFormUploadProgressManagerImpl
import java.io.File

/**
 * Uploads every item of every data entry with one ItemUploader each, then sends all resulting URLs
 * to the converter in one request. While running, per-user upload state keyed by item URI is kept
 * through TusUploadDao. The uploaders report from Volley's network threads side by side, so the
 * listener methods that change the shared lists run one at a time.
 */
class AndroidFileUploadManager(
    private val context: Context,
    private val backendConfiguration: SCBackendConfiguration,
    private val userManager: SCUserManager,
    private val converterRequestManager: SCFileUploadConverterRequestManager
) : SCFileUploadManager,
    UploadListener,
    SCFileUploadConverterRequestManagerCallback {

    /**
     * Per instance; reset and the final finished upload both call onFinishUpload on it.
     */
    private val progressManager: SCFormUploadProgressManager = SCFormUploadProgressManagerImpl()
    /**
     * Gets one entry per onFinishedUpload, and its size is compared with uploaders to detect
     * completion.
     */
    private var uploadedUrls: MutableList<String> = mutableListOf()
    private var uploaders: MutableList<ItemUploader> = mutableListOf()
    /**
     * Only stored; it stays empty when there was nothing to upload.
     */
    private var dataList: List<SCFormViewDataFileUpload> = emptyList()
    /**
     * Null before startUpload and after reset, so events arriving then reach no one.
     */
    private var callback: SCFileUploadManagerCallback? = null
    /**
     * These three are non-null only between a startUpload that found items and closeDatabases;
     * saves and deletes are skipped otherwise.
     */
    private var dbHelper: TusUploadDao? = null
    private var writableDb: SQLiteDatabase? = null
    private var readableDb: SQLiteDatabase? = null

    companion object {
        private const val TAG = "AndroidFileUploadManager"
    }

    private fun allUploadsFinished(): Boolean {
        // With three uploaders, the third onFinishedUpload makes the count 3 == 3, which is true.
        val finished = uploadedUrls.count() == uploaders.size
        if (finished) {
            SCLog.d(TAG, "assertUploadsFinished: all files uploaded")
        }
        return finished
    }

    private fun deleteScanFolder() {
        // The folder named valvono in filesDir is removed with all its contents, only after the
        // converter succeeded.
        val folder = File(context.filesDir, "valvono")
        if (folder.exists()) {
            folder.deleteRecursively()
        }
    }

    private fun closeDatabases() {
        writableDb?.close()
        readableDb?.close()
        // Nulling the handles makes later saveState calls do nothing instead of writing to closed
        // databases.
        writableDb = null
        readableDb = null
        dbHelper = null
    }

    private fun finishUpload() {
        SCLog.d(TAG, "finishUpload:")
        callback?.fileUploadManagerStartedUploadFinishedRequest()
        // The URLs are sent in the order the uploads finished, not the order of the items.
        val converterParameter = SCAPIFileUploadConverterRequestParameter(uploadedUrls)
        converterRequestManager.convertFileUploads(converterParameter, this)
    }

    // The returned URLs may contain escaped backslashes, which are stripped before comparing.
    private fun findConvertedFileName(uploadUrl: String, response: SCAPIFileUploadConverterRequestResponse): String? {
        val convertedFileMetaDataItem = response.convertedFileMetaData.firstOrNull {
            // Removes every pair of backslash characters before comparing, and only the first
            // matching entry is used.
            it.uploadedFileUrl.replace("\\\\", "") == uploadUrl
        }
        return convertedFileMetaDataItem?.convertedFileName
    }

    private fun currentUsername(): String =
        userManager.userData?.username.orEmpty()

    private fun mapConvertedFiles(response: SCAPIFileUploadConverterRequestResponse) {
        SCLog.d(TAG, "mapConvertedFiles:")
        uploaders.forEach {
            val convertedFileName = findConvertedFileName(it.item.uploadUrl, response)
            // Items with no matching converter entry keep their current file name.
            if (convertedFileName != null) {
                it.item.filename = convertedFileName
            }
        }
        saveUploadStates()
    }

    /**
     * Removes the stored resume row of each item for the current user, so none of them resumes
     * later.
     */
    private fun saveUploadStates() {
        uploaders.forEach {
            writableDb?.let { db ->
                dbHelper?.deleteUpload(db, currentUsername(), it.item.uri)
            }
        }
    }

    private fun saveState(item: SCFormViewDataFileUploadItem, url: String, offset: Int) {
        SCLog.d(TAG, "saveState: offset $offset")
        writableDb?.let { db ->
            dbHelper?.saveUpload(
                db,
                currentUsername(),
                item.uri,
                url,
                offset
            )
        }
    }

    @Synchronized
    override fun onStartUpload(item: SCFormViewDataFileUploadItem) {
        SCLog.d(TAG, "onStartUpload:")
        // Writes a row with an empty URL and offset 0 when an item starts.
        saveState(item, "", 0)
        progressManager.onStartUpload(item)
        callback?.fileUploadManagerUploadStarted(item)
    }

    @Synchronized
    override fun onProgressUpdate(
        item: SCFormViewDataFileUploadItem,
        url: String,
        totalLength: Int,
        offset: Int
    ) {
        SCLog.d(TAG, "onProgressUpdate:")
        // The item's upload URL is kept current so the stored row and the item agree while chunks
        // are sent.
        item.uploadUrl = url
        saveState(item, url, offset)
        val progressData = progressManager.getUploadProgress(item, totalLength, offset)
        callback?.fileUploadManagerUploadProgress(item, progressData)
    }

    @Synchronized
    override fun onFinishedUpload(item: SCFormViewDataFileUploadItem, destinationUrl: String) {
        SCLog.d(TAG, "onFinishedUpload:")
        // The destination URL is what findConvertedFileName later matches against the converter
        // response.
        item.uploadUrl = destinationUrl
        uploadedUrls.add(destinationUrl)
        callback?.fileUploadManagerUploadSucceeded(item)
        // Because this method is synchronized, only the call that adds the last URL sees the
        // counts match, so finishUpload runs once.
        if (allUploadsFinished()) {
            progressManager.onFinishUpload()
            finishUpload()
        }
    }

    /**
     * A converter failure clears the stored rows and reports with a null item, since no single
     * item failed.
     */
    override fun onFileUploadFailed() {
        SCLog.d(TAG, "onFileUploadFailed:")
        saveUploadStates()
        callback?.fileUploadManagerUploadFailed(null)
    }

    override fun onError(item: SCFormViewDataFileUploadItem, exception: Exception) {
        SCLog.e(TAG, "onError:", exception)
        // Other tasks keep running; the failed item adds no URL, so the batch does not reach
        // finishUpload through it.
        callback?.fileUploadManagerUploadFailed(item)
    }

    override fun onFileUploadSucceeded(response: SCAPIFileUploadConverterRequestResponse) {
        SCLog.d(TAG, "onFileUploadSucceeded:")
        // Names are mapped and rows deleted before the scan folder is removed and success is
        // reported.
        mapConvertedFiles(response)
        deleteScanFolder()
        callback?.fileUploadManagerAllUploadsSucceeded()
    }

    override fun reset() {
        SCLog.d(TAG, "reset")
        closeDatabases()
        progressManager.onFinishUpload()
        uploadedUrls.clear()
        uploaders.clear()
        dataList = emptyList()
        callback = null
    }

    override fun startUpload(
        dataList: List<SCFormViewDataFileUpload>,
        callback: SCFileUploadManagerCallback
    ) {
        SCLog.d(TAG, "startUpload:")
        // Fresh lists replace the old ones, so a new batch starts from zero even without reset.
        uploadedUrls = mutableListOf()
        uploaders = mutableListOf()
        this.dataList = emptyList()
        dataList.forEach { data ->
            data.itemList.forEach { item ->
                val uploader = FileUploadItemTask(context, backendConfiguration, userManager, item, this)
                uploaders.add(uploader)
            }
        }
        // With no items, success is reported at once, and no database is opened or callback
        // stored.
        if (uploaders.size == 0) {
            callback.fileUploadManagerAllUploadsSucceeded()
            return
        }
        // Databases are opened before any task starts, because the listener methods write through
        // writableDb.
        val helper = TusUploadDao(context)
        dbHelper = helper
        writableDb = helper.writableDatabase
        readableDb = helper.readableDatabase
        this.dataList = dataList
        this.callback = callback
        uploaders.forEach {
            it.startUpload()
        }
    }

    override fun cancelUpload() {
        SCLog.d(TAG, "cancelUpload:")
        // Each task is cancelled before its rows are deleted; the callback stays set until reset.
        uploaders.forEach {
            it.cancel()
        }
        saveUploadStates()
        callback?.fileUploadManagerUploadCanceled()
    }
}
