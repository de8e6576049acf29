/*
 * Four-string start-page request; kotlinx.serialization generates its serializer, keyed by
 * property names.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.request

import kotlinx.serialization.Serializable

@Serializable
data class APIStartPageRequest(
    val feTypoUser: String,
    val trlssess: String,
    val sbkCookiePersistence: String,
    val lang: String
)
