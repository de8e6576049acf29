package de.solsavia.meinesbk.shared.logic.common

/**
 * Hashes a username so it can be stored without the name itself.
 */
interface SCHashGenerator {
    fun getHashedUsername(username: String): String
}
