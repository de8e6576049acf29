package de.solsavia.meinesbk.shared.network.authentication

interface SCLogoutClientCallback {
    /**
     * e is null when the backend answered, otherwise the error.
     */
    fun onLogoutComplete(e: Throwable?)
}
