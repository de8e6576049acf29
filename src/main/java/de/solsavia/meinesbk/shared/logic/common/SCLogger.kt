package de.solsavia.meinesbk.shared.logic.common

interface SCLogger {
    fun i(tag: String, message: String, e: Throwable? = null)
    /**
     * A throwable carrying the message is created when none is given, so e always has one.
     */
    fun e(tag: String, message: String, throwable: Throwable = Throwable(message))
    fun d(tag: String, message: String, e: Throwable? = null)
    fun v(tag: String, message: String, e: Throwable? = null)
    fun wtf(tag: String, message: String, e: Throwable? = null)
    /**
     * Loggers that keep no OGS log ignore it.
     */
    fun ogs(tag: String, message: String, e: Throwable? = null) {}
    /**
     * Loggers that keep no warnings ignore them.
     */
    fun warn(tag: String, message: String, e: Throwable? = null) {}

}
