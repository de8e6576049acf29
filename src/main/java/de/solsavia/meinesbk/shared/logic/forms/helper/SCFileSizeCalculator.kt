package de.solsavia.meinesbk.shared.logic.forms.helper

import android.content.ContentResolver
import android.content.Context
import android.provider.OpenableColumns

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.io.File

/**
 * Finds the size in bytes of the file behind an upload item: the size column of its content uri,
 * the length of its file, or else the number of bytes its stream yields. 0 when it cannot be read.
 */
class SCFileSizeCalculator(private val context: Context) {

    fun calculateFileSize(item: SCFormViewDataFileUploadItem): Long {
        val uri = item.uri
        try {
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                        return cursor.getLong(index)
                    }
                }
            } else if (uri.scheme == ContentResolver.SCHEME_FILE) {
                uri.path?.let { path ->
                    val file = File(path)
                    if (file.isFile) {
                        return file.length()
                    }
                }
            }

            // No size column: count the bytes of the stream.
            context.contentResolver.openInputStream(uri)?.use { stream ->
                val buffer = ByteArray(8192)
                var total = 0L
                while (true) {
                    val read = stream.read(buffer)
                    if (read < 0) break
                    total += read
                }
                return total
            }
        } catch (exception: Exception) {
            SCLog.e(TAG, "calculateFileSize: failed for $uri", exception)
        }
        return 0L
    }

    companion object {
        private const val TAG = "SCFileSizeCalculator"
    }
}
