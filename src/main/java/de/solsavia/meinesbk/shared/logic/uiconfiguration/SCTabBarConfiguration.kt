/*
 * Tells whether the tab bar of the app is hidden.
 */
package de.solsavia.meinesbk.shared.logic.uiconfiguration

interface SCTabBarConfiguration {
    val isHidden: Boolean
}
