package de.solsavia.meinesbk.shared.datamodel.navigation

/**
 * Screens and targets the app can navigate to, e.g. from a universal link or a push notification.
 */
enum class SCNavigationLocation {
    SPLASH,
    INTRO,
    PRIVACY_INIT,
    LOGIN,
    LOGOUT,
    MAIN,
    START_PAGE,
    WEB,
    EXTERNAL_LINK,
    TWO_FACTOR_AUTHENTICATION_SETUP,
    REGISTRATION,
    REGISTRATION_ACTIVATION,
    PASSWORD_FORGET,
    PASSWORD_FORGET_CONFIRMATION,
    OFFICE,
    SERVICE_NUMBER,
    SETTINGS,
    HELP,
    IMPRINT,
    PRIVACY,
    ACCESSIBILITY_STATEMENT,
    FEEDBACK,
    FLAG
}
