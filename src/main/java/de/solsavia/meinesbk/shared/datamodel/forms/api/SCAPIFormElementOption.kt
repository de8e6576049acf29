/*
 * Pairs an option key with its value for the select and radio-button inputs.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIFormElementOption (
    val key: String,
    val value: String
)
