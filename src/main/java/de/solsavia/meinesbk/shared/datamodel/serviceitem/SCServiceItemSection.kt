/*
 * A titled group of service items, kept in the given order.
 */
package de.solsavia.meinesbk.shared.datamodel.serviceitem

data class SCServiceItemSection(val title: String, val serviceItems: List<SCServiceItem>)
