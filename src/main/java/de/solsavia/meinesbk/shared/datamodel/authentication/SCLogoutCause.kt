package de.solsavia.meinesbk.shared.datamodel.authentication

/**
 * Why a logout happened. The login screen shows the matching message once.
 */
enum class SCLogoutCause {
    /**
     * No logout happened, or the cause was already read.
     */
    NONE,
    /**
     * The user logged out.
     */
    USER,
    /**
     * The system ended the session, e.g. after a 401/403 from a page.
     */
    SYSTEM,
    /**
     * The session ended after inactivity or a failed session renewal.
     */
    AUTOLOGOUT,
    /**
     * The user left the app after a secure risk was detected.
     */
    NOT_SECURE,
    /**
     * The account was deleted.
     */
    ACCOUNT_DELETION
}
