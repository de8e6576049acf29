/*
 * Serializable start-page header in which both the consultant and the customer may be null.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPageHeader(
    val consultant: SCAPIStartPageConsultant?,
    val customer: SCAPIStartPageCustomer?
)
