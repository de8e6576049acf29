package de.solsavia.meinesbk.shared.network.security

interface SSLPinWhitelistConfiguration {
    /**
     * Full URLs that are called without certificate pinning.
     */
    val urlWhiteList: List<String>
}
