package de.solsavia.meinesbk.shared.persistance.file

/**
 * Stores files by name and type (the extension).
 */
interface SCFileStore {
    fun delete(filename: String, type: String)
    fun exists(filename: String, type: String): Boolean
    fun read(filename: String, type: String): ByteArray?
    fun write(filename: String, type: String, data: ByteArray)
}
