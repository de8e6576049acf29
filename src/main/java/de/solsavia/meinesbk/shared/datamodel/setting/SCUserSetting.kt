package de.solsavia.meinesbk.shared.datamodel.setting

/** Settings of the logged-in user. */
class SCUserSetting {
    var autoLogoutIntervalInMinutes: Int = 0
}
