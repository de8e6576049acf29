/*
 * Names a validator by identifier; options may be null when none are given.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIFormElementValidatorConfiguration(
    val identifier: String,
    val options: Map<String, String>? = null
) {
}
