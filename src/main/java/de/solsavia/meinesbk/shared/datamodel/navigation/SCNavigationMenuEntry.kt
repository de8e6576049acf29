package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * Navigation menu entry.
 */
class SCNavigationMenuEntry (
    val item: SCNavigationItem,
    val position: SCNavigationItemPosition
)
