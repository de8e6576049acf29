/*
 * Serializable start page of header, nullable teaser and content; shouldHandleTeaser reports
 * whether a teaser exists.
 */
package de.solsavia.meinesbk.shared.datamodel.startpage.api

import kotlinx.serialization.Serializable

@Serializable
data class SCAPIStartPage(
    val header: SCAPIStartPageHeader,
    val teaser: SCAPIStartPageTeaser?,
    val content: List<SCAPIStartPageContent>,
) {
    fun shouldHandleTeaser() = teaser != null
}
