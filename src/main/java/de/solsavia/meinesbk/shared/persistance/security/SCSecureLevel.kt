package de.solsavia.meinesbk.shared.persistance.security

/**
 * How a secure value is protected: by the app only, by a recent user authentication, or by a
 * biometric authentication for every use.
 */
enum class SCSecureLevel {
    APP,
    USER_AUTHENTICATION,
    USER_AUTHENTICATION_BIOMETRIC
}
