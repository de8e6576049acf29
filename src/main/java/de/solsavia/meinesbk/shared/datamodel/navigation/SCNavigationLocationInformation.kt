package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * Location information for `SCNavigationLocation` navigation location.
 */
class SCNavigationLocationInformation (
    val location: SCNavigationLocation,
    val urlAbsoluteString: String = "",
    val urlPath: String = "",
    val urlParams: MutableMap<String, String>? = null,
    val tab: SCNavigationTab = SCNavigationTab.DEFAULT
)
