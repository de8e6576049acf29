/*
 * Holds a formKennung string and an integer formID for upload.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.view

class SCFormUploadConfiguration(
    val formKennung: String,
    val formID: Int
)
