/*
 * Holds a serializable navigation tree node with German and English links and nested children.
 */
package de.solsavia.meinesbk.shared.datamodel.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Children left out of the input decode as an empty list.
 */
@Serializable
data class NavigationItem(
    @SerialName("text_id") val textId: String,
    val group: List<Int>,
    @SerialName("link_de") val linkDe: String,
    @SerialName("link_en") val linkEn: String,
    val children: List<NavigationItem> = emptyList()
)
