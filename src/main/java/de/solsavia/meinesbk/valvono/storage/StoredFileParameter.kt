package de.solsavia.meinesbk.valvono.storage

/**
 * The extension is given without a dot, for example "jpeg"; storage joins the parts with one.
 */
class StoredFileParameter(val filename: String, val fileExtension: String, val fileData: ByteArray)
