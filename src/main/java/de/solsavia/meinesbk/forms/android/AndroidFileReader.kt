/*
 * Reads a user-selected upload item through the content resolver, either as newline-joined text or
 * as its leading twelve header bytes. Both paths first check the external-storage read permission.
 * When that permission is missing or any exception occurs, they log and return null, so callers
 * must treat null as failure.
 */
package de.solsavia.meinesbk.forms.android

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.core.content.ContextCompat

import de.solsavia.meinesbk.shared.datamodel.forms.data.SCFormViewDataFileUploadItem
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.forms.helper.SCFileReader

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader

class AndroidFileReader(private val context: Context) : SCFileReader {

    override fun readFile(forItem: SCFormViewDataFileUploadItem): String? {
        val hasPermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        return if (!hasPermissions) {
            SCLog.e(TAG, "readFile: has no permissions for file reading", IllegalStateException("readFile: has no permissions for file reading"))
            null
        } else {
            try {
                val inputStream = context.contentResolver.openInputStream(forItem.uri)
                val reader = BufferedReader(InputStreamReader(inputStream))
                val stringBuilder = StringBuilder()

                var line: String?
                try {
                    // readLine strips line terminators, so every line gets a '\n' appended.
                    // Content without a final newline still gains one, for example "a\nb" becomes
                    // "a\nb\n".
                    do {
                        line = reader.readLine()
                        if (line != null) {
                            stringBuilder.append(line).append('\n')
                        }
                    } while (line != null)
                } finally {
                    // Closing happens in finally, so both the reader and the raw stream are
                    // released even when a read throws; the exception then reaches the outer
                    // catch.
                    reader.close()
                    inputStream?.close()
                }

                stringBuilder.toString()
            } catch (exception: Exception) {
                SCLog.e(TAG, "readFile: failed", exception)
                null
            }
        }
    }

    /**
     * Returns only the header bytes from readHeaderBytes, not the whole file content.
     */
    override fun readFileToByteArray(forItem: SCFormViewDataFileUploadItem): ByteArray? = readHeaderBytes(forItem.uri)

    private fun readHeaderBytes(uri: Uri): ByteArray? {
        val hasPermissions = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

        return if (!hasPermissions) {
            SCLog.e(TAG, "readByteArray: has no permissions for file reading", IllegalStateException("readByteArray: has no permissions for file reading"))
            null
        } else {
            try {
                val buf = BufferedInputStream(context.contentResolver.openInputStream(uri))
                // A single read may fill fewer than twelve slots, and unfilled slots stay zero. A
                // 5-byte file yields its 5 bytes followed by 7 zeros.
                val header = ByteArray(12)
                try {
                    buf.read(header, 0 , header.size)
                } finally {
                    buf.close()
                }

                header
            } catch (exception: Exception) {
                SCLog.e(TAG, "readByteArray: failed", exception)
                null
            }
        }
    }

    companion object {
        private const val TAG = "AndroidFileReader"
    }
}
