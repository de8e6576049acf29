package de.solsavia.meinesbk

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * The phone's last-resort handler for uncaught exceptions (a JVM running tests has none), installed
 * before any Application is created, so that crash reporters that chain to it find one.
 */
class HostListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                System.err.println("Uncaught exception in ${thread.name}")
                e.printStackTrace()
            }
        }
    }
}
