/*
 * Holds one start page content block for kotlinx serialization: header, text, link, display flags
 * and optional media.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPageContent(
    val header: String,
    val text: String,
    val media: List<SCAPIStartPageMedia>?,
    val link: String,
    val highlight: Boolean,
    val show2FAIcon: Boolean,
)
