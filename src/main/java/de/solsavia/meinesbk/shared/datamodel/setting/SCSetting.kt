package de.solsavia.meinesbk.shared.datamodel.setting

/** Aggregates user settings and app settings. */
class SCSetting(
    val userSettings: SCUserSetting,
    val appSettings: SCAppSetting
)
