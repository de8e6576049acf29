package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * Place of an item among its siblings: index and the number of siblings, used for accessibility
 * texts.
 */
class SCNavigationItemPosition(
    val index: Int,
    val count: Int
)
