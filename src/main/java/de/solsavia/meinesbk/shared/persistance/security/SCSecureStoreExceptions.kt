package de.solsavia.meinesbk.shared.persistance.security

/**
 * Kinds of secure store failures.
 */
enum class SCSecureStoreExceptions {
    UNSUPPORTED_OS,
    ILLEGAL_ARGUMENT,
    INITIALIZATION,
    KEY_INVALIDATED,
    UNKNOWN;

    /**
     * A new exception of this kind; its reason can be replaced by the caller.
     */
    fun error(): SCSecureStoreException = SCSecureStoreException(reason = name)
}
