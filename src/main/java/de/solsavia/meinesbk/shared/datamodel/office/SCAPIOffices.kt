/*
 * Serializable office search result holding the offices, their count and optional distances text.
 */
package de.solsavia.meinesbk.shared.datamodel.office

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIOffices(
    val offices: List<SCAPIOffice>,
    val officeDistances: String?,
    val officesCount: Int
)
