/*
 * Implements SCLogger by writing log lines to a text file in the public Downloads directory.
 * Building an instance deletes and recreates the file, so each instance starts with an empty log.
 * Every level method passes its prefix to internLog, which adds a timestamp and hands the line to
 * write. write opens the file in append mode and closes it again on each call. I/O errors go to
 * logcat and are otherwise dropped.
 */
package de.solsavia.meinesbk.shared.logic.common

import android.content.Context
import android.os.Environment
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

class SCAndroidLocalLog(@Suppress("UNUSED_PARAMETER", "UNUSED") context: Context) : SCLogger {

    companion object {
        private const val FILE_NAME = "MeineSBK_Android"
        private const val TAG = "SCAndroidLocalLog"
    }

    private val filePath: String? =
        "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}/$FILE_NAME.log"

    /**
     * This must run after filePath is set, and it does, because property initializers and init
     * blocks run in declaration order.
     */
    init {
        createOrClearLog()
    }

    private fun createOrClearLog() {
        filePath?.let { path ->
            val file = File(path)
            try {
                // Always clear the file when the log is created.
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()
            } catch (e: IOException) {
                android.util.Log.e(TAG, "error initializing local log file", e)
            }
        }
    }

    private fun internLog(prefix: String, tag: String, message: String, error: Throwable?) {
        // The line holds the level prefix, a millisecond timestamp, the tag and the message, for
        // example "[info] <timestamp> Net: ok".
        var log = "$prefix ${Date.formattedDate("dd.MM.yyyy HH:mm:ss.SSS")} $tag: $message"
        if (error != null) {
            // Only the throwable's message is kept, not its stack trace. A null message is written
            // as the text "null".
            log += " -- Message:\n${error.message}\n"
        }
        log += "\n"
        write(log)
    }

    override fun e(tag: String, message: String, throwable: Throwable) {
        internLog("[error]", tag, message, throwable)
    }

    private fun write(text: String) {
        filePath?.let { path ->
            try {
                // The use block closes the writer after each line, so every entry is flushed
                // before write returns.
                BufferedWriter(FileWriter(path, true)).use { buf ->
                    buf.append(text)
                }
            } catch (e: IOException) {
                android.util.Log.e(TAG, "error writing to local log file", e)
            }
        }
    }

    override fun i(tag: String, message: String, e: Throwable?) {
        internLog("[info]", tag, message, e)
    }

    override fun v(tag: String, message: String, e: Throwable?) {
        internLog("[verbose]", tag, message, e)
    }

    override fun d(tag: String, message: String, e: Throwable?) {
        internLog("[debug]", tag, message, e)
    }

    override fun wtf(tag: String, message: String, e: Throwable?) {
        internLog("[wtf]", tag, message, e)
    }

    override fun ogs(tag: String, message: String, e: Throwable?) {
        internLog("[ogs]", tag, message, e)
    }
}
