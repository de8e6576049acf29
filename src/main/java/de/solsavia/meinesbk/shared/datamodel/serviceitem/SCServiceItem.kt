/*
 * Plain data for one service entry: optional title, value, link and type.
 */
package de.solsavia.meinesbk.shared.datamodel.serviceitem

data class SCServiceItem(
    val title: String?,
    val value: String,
    val link: String,
    val type: SCServiceItemType
)
