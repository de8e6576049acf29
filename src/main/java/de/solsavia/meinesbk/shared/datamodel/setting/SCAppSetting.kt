package de.solsavia.meinesbk.shared.datamodel.setting

/** Settings that apply to the whole app. */
class SCAppSetting {
    var isCrashReportingEnabled: Boolean = false
}
