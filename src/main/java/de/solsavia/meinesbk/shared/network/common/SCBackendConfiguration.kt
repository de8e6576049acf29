package de.solsavia.meinesbk.shared.network.common

/**
 * Base URLs of the backend hosts for the current environment.
 */
interface SCBackendConfiguration {
    fun apiUrlForEnvironment(): String
    fun meineSbkUrlForEnvironment(): String
    fun ogsServiceUrlForEnvironment(): String
    fun sbkOrgUrlForEnvironment(): String
    fun serviceNumberUrlForEnvironment(currentPath: String): String
}
