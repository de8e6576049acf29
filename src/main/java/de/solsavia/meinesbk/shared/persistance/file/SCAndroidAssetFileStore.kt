/*
 * Serves the app's bundled assets as a read-only SCFileStore, finding each entry by the name
 * "filename.type". exists and read both open an asset stream: exists only checks that opening
 * works, and read returns the bytes or null on any failure. delete and write throw IOException on
 * every call.
 */
package de.solsavia.meinesbk.shared.persistance.file

import android.content.Context

import de.solsavia.meinesbk.shared.logic.common.SCLog

import java.io.IOException

class SCAndroidAssetFileStore(private val context: Context) : SCFileStore {

    companion object {
        private const val TAG = "SCAndroidAssetFileStore"
    }

    private fun getFileInputStream(filename: String, type: String) =
        context.assets.open("$filename.$type")

    override fun delete(filename: String, type: String) {
        throw IOException("Can't delete objects from android assets")
    }

    /**
     * An IOException while opening, such as for a missing asset, is reported as false.
     */
    override fun exists(filename: String, type: String) = try {
        getFileInputStream(filename, type).close()
        true
    } catch (e: IOException) {
        false
    }

    override fun read(filename: String, type: String): ByteArray? = try {
        val stream = getFileInputStream(filename, type)
        val bytes = stream.readBytes()
        stream.close()

        SCLog.d(TAG, "read: finished reading file at $filename")
        bytes
    } catch (e: Exception) {
        SCLog.e(TAG, "read: could not read file at $filename")
        null
    }


    override fun write(filename: String, type: String, data: ByteArray) {
        throw IOException("Can't write into android assets")
    }
}
