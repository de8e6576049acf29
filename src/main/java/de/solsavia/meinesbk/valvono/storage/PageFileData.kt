/*
 * Holds one converted page's image bytes with its sort position.
 */
package de.solsavia.meinesbk.valvono.storage

class PageFileData(private val sortOrder: Int, val fileData: ByteArray)
