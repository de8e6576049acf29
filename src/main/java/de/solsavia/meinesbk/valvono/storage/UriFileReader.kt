/*
 * Reads every byte behind a Uri and passes them to the callback, copying them in 1024-byte reads
 * into one array. Content Uris are opened through the content resolver, and any other Uri is read
 * as a plain file path. The callback gets null when the file is missing, the Uri has no path, no
 * stream opens, or an exception is thrown.
 */
package de.solsavia.meinesbk.valvono.storage

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import de.solsavia.meinesbk.shared.logic.common.SCLog
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

class UriFileReader(private val context: Context) {

    fun loadBytes(source: Uri, byteArrayCallback: ByteArrayCallback) {
        try {
            val inputStream = if (source.scheme == ContentResolver.SCHEME_CONTENT) {
                context.contentResolver.openInputStream(source)
            } else {
                source.path?.let {
                    val file = File(it)
                    if (!file.exists()) {
                        byteArrayCallback.onBytes(null)
                        // Since let is inline, this returns from loadBytes itself, so the null
                        // below is not sent a second time.
                        return
                    }
                    FileInputStream(file)
                }
            }

            inputStream?.use { stream ->
                val byteArrayOutputStream = ByteArrayOutputStream()
                var read: Int
                val buffer = ByteArray(1024)
                while (stream.read(buffer).also { read = it } != -1) {
                    byteArrayOutputStream.write(buffer, 0, read)
                }
                byteArrayCallback.onBytes(byteArrayOutputStream.toByteArray())
            } ?: byteArrayCallback.onBytes(null)
        } catch (e: Exception) {
            SCLog.d("FileConverterImpl", "execute: failed ", e)
            byteArrayCallback.onBytes(null)
        }
    }
}
