/*
 * Keeps each entry as a plain file named filename.type inside one directory given at construction.
 * Every operation first builds that full path, then works on a File for it and logs the outcome.
 * read returns null on failure, while write lets its exceptions reach the caller.
 */
package de.solsavia.meinesbk.shared.persistance.file

import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class SCAndroidFileStore(private val path: String) : SCFileStore {

    companion object {
        private const val TAG = "SCAndroidFileStore"
    }

    private fun getFilePath(
        filename: String,
        type: String
    ): String {
        // For example, path "/data/files", filename "notes" and type "json" give
        // "/data/files/notes.json" where the separator is "/".
        return path + File.separator + filename + "." + type
    }

    override fun delete(filename: String, type: String) {
        val path = getFilePath(filename, type)
        val file = File(path)
        if (file.exists()) {
            file.delete()
            SCLog.d(TAG, "delete: deleted file at $path")
        } else {
            SCLog.d(TAG, "delete: no such file at $path")
        }
    }

    override fun exists(filename: String, type: String): Boolean {
        val path = getFilePath(filename, type)
        val exists = File(path).exists()
        SCLog.d(TAG, "exists: $exists for $path ")
        return exists
    }

    override fun read(filename: String, type: String): ByteArray? {
        val path = getFilePath(filename, type)
        val file = File(path)
        // A missing file has length 0, but opening it below fails, so read returns null rather
        // than an empty array.
        val bytes = ByteArray(file.length().toInt())
        return try {
            val stream = BufferedInputStream(FileInputStream(file))
            stream.read(bytes, 0, bytes.size)
            stream.close()

            SCLog.d(TAG, "read: finished reading file at $path")
            bytes
        } catch (e: Exception) {
            SCLog.e(TAG, "read: could not read file at $path")
            null
        }
    }

    override fun write(filename: String, type: String, data: ByteArray) {
        val path = getFilePath(filename, type)
        val file = File(path)
        // Without append, FileOutputStream replaces an existing file's content, and use closes the
        // stream even if the write throws.
        FileOutputStream(file).use { stream ->
            stream.write(data, 0, data.size)
        }
        SCLog.d(TAG, "write: created file at $path")
    }
}
