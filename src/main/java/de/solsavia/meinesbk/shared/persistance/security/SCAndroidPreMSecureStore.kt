/*
 * Answers secure-store requests without any storage: read and write report an UNSUPPORTED_OS error
 * through their callback and never return a value, and remove does nothing.
 */
package de.solsavia.meinesbk.shared.persistance.security

class SCAndroidPreMSecureStore :
    SCSecureStore<SCSecureStoreException, SCSecureStoreReadCallback<SCSecureStoreException>, SCSecureStoreWriteCallback<SCSecureStoreException>> {

    /**
     * Calls onError before the calling read or write returns, with a reason that names the OS
     * version required.
     */
    private fun callOnError(callback: SCSecureStoreCallback<SCSecureStoreException>) =
        callback.onError(SCSecureStoreExceptions.UNSUPPORTED_OS.error().also {
            it.reason = "OS Version M or later is required to store values in secure storage"
        })


    override fun read(
        level: SCSecureLevel,
        key: String,
        callback: SCSecureStoreReadCallback<SCSecureStoreException>
    ) = callOnError(callback)


    override fun write(
        level: SCSecureLevel,
        key: String,
        value: String,
        callback: SCSecureStoreWriteCallback<SCSecureStoreException>
    ) = callOnError(callback)

    override fun remove(key: String) {}
}
