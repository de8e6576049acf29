/*
 * Sends every log call to logcat through PlatformLog. Errors also go to the optional local and
 * crash loggers held in file-level variables. Registering those loggers and forwarding errors both
 * run as coroutines in MainScope, so the variables are set and read on the main thread. Because of
 * this, an error reaches those loggers only after e has returned.
 */
package de.solsavia.meinesbk.shared.logic.common

import de.solsavia.meinesbk.shared.datamodel.common.SCEnvironment
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Both stay null until they are registered. While they are null, errors reach logcat only.
 */
private var localLogger: SCLogger? = null
private var crashLogger: SCLogger? = null

object SCLog : SCLogger {

    override fun i(tag: String, message: String, e: Throwable?) {
        PlatformLog.i(tag, message, e)
    }

    override fun e(tag: String, message: String, throwable: Throwable) {
        PlatformLog.e(tag, message, throwable)
        MainScope().launch {
            localLogger?.e(tag, message, throwable)
            crashLogger?.e(tag, message, throwable)
        }
    }

    override fun d(tag: String, message: String, e: Throwable?) {
        PlatformLog.d(tag, message, e)
    }

    override fun v(tag: String, message: String, e: Throwable?) {
        PlatformLog.v(tag, message, e)
    }

    override fun wtf(tag: String, message: String, e: Throwable?) {
        PlatformLog.wtf(tag, message, e)
    }

    /**
     * OGS entries go to PlatformLog.d, which writes nothing.
     */
    override fun ogs(tag: String, message: String, e: Throwable?) {
        PlatformLog.d(tag, message, e)
    }

    fun registerCrashLogger(logger: SCLogger) {
        MainScope().launch {
            crashLogger = logger
        }
    }
    fun registerLocalLogger(appManager: SCAppManager, logger: SCLogger) {
        MainScope().launch {
            // The local file logger is only used outside the live environment.
            if (appManager.environment != SCEnvironment.LIVE) {
                localLogger = logger
            }
        }
    }
}
