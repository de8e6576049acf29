/*
 * Holds one office's address, contact details, coordinates, business hours and notes as an
 * immutable value that kotlinx.serialization can encode and decode.
 */
package de.solsavia.meinesbk.shared.datamodel.office

import kotlinx.serialization.Serializable

/**
 * Because publishOpeningHours has a default, input that lacks it decodes as false.
 */
@Serializable
data class SCAPIOffice(
    val bezKurznummer: String,
    val shortDescription: String,
    val regionCode: Int?,
    val zipCode: String,
    val city: String,
    val street: String,
    val emailAddress: String?,
    val phoneNumber: String?,
    val faxNumber: String?,//Maybe there's no fax number
    val longitude: Double,
    val latitude: Double,
    val businessHours: List<SCAPIBusinessHours>?,
    val hinweis: String?,
    val externalRatingPortalLink: String?,
    val publishOpeningHours: Boolean = false
)
