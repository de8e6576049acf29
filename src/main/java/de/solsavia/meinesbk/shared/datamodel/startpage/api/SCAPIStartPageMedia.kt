/*
 * Serializable start-page media item; image, link and title are all required strings.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPageMedia(
    val image: String,
    val link: String,
    val title: String
)
