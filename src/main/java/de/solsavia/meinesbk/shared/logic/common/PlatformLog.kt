package de.solsavia.meinesbk.shared.logic.common

import android.util.Log

object PlatformLog {
    fun e(tag: String, message: String, throwable: Throwable) {
        Log.e(tag, message, throwable)
    }
    /**
     * Without a throwable, the two-argument overload is used so that no empty stack trace is
     * printed.
     */
    fun i(tag: String, message: String, e: Throwable?) {
        e?.let {
            Log.i(tag, message, it)
        } ?: Log.i(tag, message)
    }

    // Debug output is not written to logcat.
    fun d(tag: String, message: String, e: Throwable?) {
    }

    // Verbose output is not written to logcat.
    fun v(tag: String, message: String, e: Throwable?) {
    }

    /**
     * Null handling is the same as in i.
     */
    fun wtf(tag: String, message: String, e: Throwable?) {
        e?.let {
            Log.wtf(tag, message, it)
        } ?: Log.wtf(tag, message)
    }
}
