/*
 * Serializable start-page teaser; only the media list may be omitted, and it then decodes to null.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPageTeaser(
    val header: String,
    val text: String,
    val media: List<SCAPIStartPageMedia>? = null,
    val link: String,
    val linkText: String
)
