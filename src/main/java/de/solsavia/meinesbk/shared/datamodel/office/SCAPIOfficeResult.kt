/*
 * Serializable wrapper that maps a top-level searchOfficeResult field onto the office list.
 */
package de.solsavia.meinesbk.shared.datamodel.office

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIOfficeResult(
    val searchOfficeResult: SCAPIOffices
)
