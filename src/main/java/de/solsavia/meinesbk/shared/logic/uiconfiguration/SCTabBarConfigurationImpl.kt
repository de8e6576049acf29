/*
 * Reports the tab bar as hidden when any of the current user's groups is in a fixed id list;
 * missing user data or no match leaves it visible.
 */
package de.solsavia.meinesbk.shared.logic.uiconfiguration

import de.solsavia.meinesbk.shared.logic.user.SCUserManager

class SCTabBarConfigurationImpl (
    private val userManager: SCUserManager
) : SCTabBarConfiguration {

    private val hiddenTabBarUserGroups: List<Int> = listOf(30, 31)

    override val isHidden: Boolean
        get() {

            val userGroups = userManager.userData?.userGroups
            if (userGroups != null) {
                for (userGroup in userGroups) {
                    // The first matching group ends the loop, so groups 5 and 31 return true.
                    if (hiddenTabBarUserGroups.contains(userGroup.toInt())) {
                        return true
                    }
                }
            }
            return false
        }

}
