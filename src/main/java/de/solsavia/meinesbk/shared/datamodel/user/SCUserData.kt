/*
 * Holds a user's raw group numbers and session strings; group checks map the numbers to
 * SCUserGroup values first.
 */
package de.solsavia.meinesbk.shared.datamodel.user

data class SCUserData(
    val userGroups: List<Int>,
    val username: String,
    var serverSession: String,
    var userSession: String,
    var sessionPersistence: String,
    val is2FA: Boolean
) {
    /**
     * Rebuilt on each read; findBy drops unknown numbers, so [20, 99] gives [OGS_MAIN_USER].
     */
    val userGroupList: List<SCUserGroup> get() {
        val groups = mutableListOf<SCUserGroup>()
        userGroups.forEach { userGroup ->
            SCUserGroup.findBy(userGroup)?.let { groups.add(it) }
        }
        return groups.toList()
    }

    fun  isUserInGroup(userGroup: SCUserGroup): Boolean {
        return userGroupList.contains(userGroup)
    }

    fun isUserInInterestedGroup(): Boolean {
        // Cached locally, since each read of userGroupList rebuilds it.
        val groups = userGroupList
        return groups.contains(SCUserGroup.OGS_INTERESTED_NOT_ACTIVATED)
                || groups.contains(SCUserGroup.OGS_MAIN_INTERESTED)
    }
}
