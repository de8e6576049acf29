package de.solsavia.meinesbk.shared.datamodel.appstart

/**
 * The screens of the app start, in the order SCAppStartNavigator walks them.
 */
enum class SCAppStartView {
    SPLASH,
    PRIVACY,
    INTRO,
    MAIN
}
