package de.solsavia.meinesbk.shared.network.security

interface SCSSLPinConfiguration {
    /**
     * Host name to the base64 SHA-256 hash of its public key.
     */
    val pinForDomain: Map<String, String>
    fun shouldUseSSLPinning(): Boolean
}
