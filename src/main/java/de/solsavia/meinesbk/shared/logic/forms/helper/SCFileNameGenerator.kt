package de.solsavia.meinesbk.shared.logic.forms.helper

import android.content.ContentResolver
import android.content.Context
import android.provider.OpenableColumns

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Gives an upload item a file name when it has none: the display name of its content uri, the
 * name of its file, or a generated image name for pictures that were just taken.
 */
class SCFileNameGenerator(private val context: Context) {

    fun generateFileName(item: SCFormViewDataFileUploadItem) {
        if (item.filename.isNotBlank()) {
            return
        }

        val name = displayName(item) ?: generatedName()
        SCLog.d(TAG, "generateFileName: $name")
        item.filename = name
    }

    private fun displayName(item: SCFormViewDataFileUploadItem): String? {
        val uri = item.uri
        return try {
            when (uri.scheme) {
                ContentResolver.SCHEME_CONTENT -> {
                    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
                    }
                }
                ContentResolver.SCHEME_FILE -> uri.path?.let { File(it).name }
                else -> null
            }?.takeIf { it.isNotBlank() }
        } catch (exception: Exception) {
            SCLog.e(TAG, "displayName: failed for ${item.uri}", exception)
            null
        }
    }

    private fun generatedName(): String {
        val now = System.currentTimeMillis()
        // Items created in the same millisecond still get different names, as the upload list
        // takes each name only once.
        val stamp = synchronized(lock) {
            lastStamp = if (now <= lastStamp) lastStamp + 1 else now
            lastStamp
        }
        return "image_" + SimpleDateFormat(DATE_PATTERN, Locale.GERMANY).format(Date(stamp)) + ".jpg"
    }

    companion object {
        private const val TAG = "SCFileNameGenerator"
        private const val DATE_PATTERN = "yyyyMMdd_HHmmss_SSS"
        private val lock = Any()
        private var lastStamp = 0L
    }
}
