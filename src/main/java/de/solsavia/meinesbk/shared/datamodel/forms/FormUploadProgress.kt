package de.solsavia.meinesbk.shared.datamodel.forms

/**
 * Both counts start at zero; nothing here bounds uploaded by total.
 */
class FormUploadProgress(
    /** Total uploads */
    var total: Int = 0,
    /** Finished uploads */
    var uploaded: Int = 0)
