package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * Tabs of the logged-in screen. DEFAULT is the home tab, COMMON keeps the current tab.
 */
enum class SCNavigationTab {
    DEFAULT,
    COMMON,
    MAILBOX,
    PROFILE,
    UPLOAD
}
