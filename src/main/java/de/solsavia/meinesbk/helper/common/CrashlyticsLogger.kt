/*
 * Adapts the SCLogger interface to Firebase Crashlytics and forwards only error-level calls.
 * Debug, info, warning, verbose and wtf calls are dropped, together with any throwable they carry.
 */
package de.solsavia.meinesbk.helper.common

import com.google.firebase.crashlytics.FirebaseCrashlytics

import de.solsavia.meinesbk.shared.logic.common.SCLogger
import de.solsavia.meinesbk.shared.logic.privacy.SCCrashlyticsManager

class CrashlyticsLogger(private val crashlyticsManager: SCCrashlyticsManager) : SCLogger {

    override fun e(tag: String, message: String, throwable: Throwable) {
        // The flag is read on every call, so switching it off stops reporting at once; the "tag:
        // message" line is logged before the exception so it travels with that report.
        if (crashlyticsManager.isEnabled) {
            FirebaseCrashlytics.getInstance().log("$tag: $message")
            FirebaseCrashlytics.getInstance().recordException(throwable)
        }
    }

    override fun d(tag: String, message: String, e: Throwable?) {
        // ignore
    }

    override fun i(tag: String, message: String, e: Throwable?) {
        // ignore
    }

    override fun warn(tag: String, message: String, e: Throwable?) {
        // ignore
    }

    override fun v(tag: String, message: String, e: Throwable?) {
        // ignore
    }

    override fun wtf(tag: String, message: String, e: Throwable?) {
        // ignore
    }
}
