package de.solsavia.meinesbk.shared.datamodel.common

/**
 * The platforms the shared code knows; several whens list exactly these two.
 */
@Suppress("EnumEntryName")
enum class SCPlatformInfo {
    Android,
    iOS
}
