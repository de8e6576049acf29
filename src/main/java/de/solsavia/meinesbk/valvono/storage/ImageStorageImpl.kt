/*
 * Writes a file's bytes to valvono/<filename>.<extension> in the app's private files folder,
 * creating the folder when it is missing. It then passes the file's path to the callback as a Uri,
 * or null if anything throws.
 */
package de.solsavia.meinesbk.valvono.storage

import android.content.Context
import android.net.Uri
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.io.File
import java.io.FileOutputStream

class ImageStorageImpl(private val context: Context) : ImageStorage {

    override fun storeFile(storedFileParameter: StoredFileParameter, uriCallback: UriCallback) {
        val dir = File(context.filesDir, "valvono")
        if (!dir.exists()) dir.mkdirs()

        val file = File(dir, "${storedFileParameter.filename}.${storedFileParameter.fileExtension}")

        try {
            val fos = FileOutputStream(file)
            try {
                fos.write(storedFileParameter.fileData)
                fos.flush()
            } finally {
                fos.close()
            }
            // A bare path parses to a Uri with no scheme, which UriFileReader opens as a file.
            uriCallback.onUri(Uri.parse(file.path))
        } catch (e: Exception) {
            SCLog.e(TAG, "execute: failed to store data", e)
            uriCallback.onUri(null)
        }
    }

    companion object {
        private const val TAG = "ImageStorageImpl"
    }
}
