/*
 * Identifier, name and value triple of form metadata, all non-null strings.
 */
package de.solsavia.meinesbk.shared.datamodel.forms.api

class SCAPIFormMetaData(
    val identifier: String,
    val name: String,
    val value: String
) {
}
