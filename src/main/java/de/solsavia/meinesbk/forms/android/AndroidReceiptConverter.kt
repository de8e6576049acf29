/*
 * Decodes a Base64 receipt into a PDF in the device's Downloads and reports the resulting URI
 * string, or failure, through the supplied callback. createFile picks the storage route by SDK
 * level. From Android Q it inserts into the MediaStore Downloads collection. Below Q it writes
 * into the app-specific external Downloads directory, exposes the file through a FileProvider URI
 * and runs a media scan. IOExceptions thrown by either route are caught in createFile and turned
 * into onConversionFailed.
 */
package de.solsavia.meinesbk.forms.android

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import de.solsavia.meinesbk.network.DefaultFileProvider
import de.solsavia.meinesbk.shared.datamodel.forms.api.SCMIMEType
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFormReceiptConverter
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFormReceiptConverterCallback

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class AndroidReceiptConverter(private val context: Context) : SCFormReceiptConverter {

    override fun createFile(filename: String, size: Long, data: String, callback: SCFormReceiptConverterCallback) {
        SCLog.d(TAG, "createFile: $filename")

        try {
            // MediaStore.Downloads and RELATIVE_PATH exist only from Q on, so only those devices
            // take the MediaStore route.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveViaMediaStore(context, data, filename, callback)
            } else {
                saveToExternalFiles(context, data, filename, callback)
            }
        } catch (exception: IOException) {
            SCLog.e(TAG, "createFile: ", exception)
            callback.onConversionFailed()
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveViaMediaStore(context: Context, data: String, filename: String, callback: SCFormReceiptConverterCallback) {
        val resolver = context.contentResolver
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
            put(MediaStore.MediaColumns.MIME_TYPE, SCMIMEType.PDF.value)
            put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }

        // insert creates the Downloads entry. A null uri means the provider refused it, which is
        // reported as failure without throwing.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
            val outputStream = resolver.openOutputStream(uri)
            if(outputStream != null) {
                val decodedBytes = Base64.decode(data, Base64.DEFAULT)

                try {
                    BufferedOutputStream(outputStream).use { it.write(decodedBytes, 0, decodedBytes.size) }
                } catch (exception: IOException) {
                    // Deletes the just-inserted entry so a failed write leaves no empty download,
                    // then rethrows so createFile reports the failure.
                    resolver.delete(uri, null, null)
                    throw exception
                }

                SCLog.d(TAG, "downloadReceiptAndroidQ: finished download with success")
                // Reached only after use has flushed and closed the stream, so the reported URI
                // points at complete content.
                callback.onConversionFinished(uri.toString())
            } else {
                SCLog.e(TAG, "downloadReceiptAndroidQ: no FileOutputStream available")
                callback.onConversionFailed()
            }
        } else {
            SCLog.e(TAG, "downloadReceiptAndroidQ: MediaStore insert failed")
            callback.onConversionFailed()
        }
    }

    private fun saveToExternalFiles(context: Context, data: String, filename: String, callback: SCFormReceiptConverterCallback) {
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        val file = File(directory + File.separator + filename)
        // Passing false truncates an existing file of the same name instead of appending to it.
        val outputStream = FileOutputStream(file, false)
        val decodedBytes = Base64.decode(data, Base64.DEFAULT)

        BufferedOutputStream(outputStream).use { it.write(decodedBytes, 0, decodedBytes.size) }

        // Callers receive a content URI under the app's FileProvider authority rather than a raw
        // file path.
        val uri = FileProvider.getUriForFile(context, DefaultFileProvider.AUTHORITY, file)

        SCLog.d(TAG, "downloadReceiptPriorAndroidQ: finished download with success, starting media scanner")
        // The success callback is invoked only inside the scan completion handler, so callers hear
        // nothing until scanning completes.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("application/pdf")) { _, _ ->
            SCLog.d(TAG, "downloadReceiptPriorAndroidQ#onScanCompleted: finished adding file to media scanner")
            callback.onConversionFinished(uri.toString())
        }
    }

    companion object {
        private const val TAG = "AndroidReceiptConverter"
    }
}
