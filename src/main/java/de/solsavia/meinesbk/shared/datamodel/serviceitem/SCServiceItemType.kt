package de.solsavia.meinesbk.shared.datamodel.serviceitem

/**
 * How a service item is opened: dialled, mailed or shown as a link.
 */
enum class SCServiceItemType {
    PHONE,
    EMAIL,
    LINK
}
