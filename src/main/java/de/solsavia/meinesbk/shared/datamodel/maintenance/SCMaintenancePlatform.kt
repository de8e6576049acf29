package de.solsavia.meinesbk.shared.datamodel.maintenance

enum class SCMaintenancePlatform {
    None,
    Android,
    iOS,
    All;

    /**
     * Checks by substring, so "21" also means All and "10" means iOS.
     */
    companion object {
        // "1" marks iOS, "2" marks Android; both together mean all platforms
        fun byString(value: String) = if (value.contains("1") && value.contains("2")) All else if (value.contains("1")) iOS else if (value.contains("2")) Android else None
    }
}
