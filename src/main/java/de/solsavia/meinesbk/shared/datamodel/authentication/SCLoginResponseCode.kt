package de.solsavia.meinesbk.shared.datamodel.authentication

/**
 * An enum representing the possible login response codes.
 */
enum class SCLoginResponseCode(val value: Int) {
    /**
     * The user's credentials did not match the stored fingerprint.
     */
    WrongCredentialsFingerprint(-4),
    /**
     * The client did not receive a response.
     */
    NoResponse(-3),
    /**
     * There was a parsing error.
     */
    ParsingError(-2),
    /**
     * The user did not accept the privacy statement.
     */
    PrivacyNotAccepted(-5),
    /**
     * Login currently not possible due to maintenance.
     */
    LoginMaintenance(-6),
    /**
     * The server's response contained an unknown status code.
     */
    Unknown(-1),
    /**
     * Login was successful.
     */
    Ok(0),
    /**
     * The account was blocked.
     */
    AccountBlocked(1),
    /**
     * The password was invalid.
     */
    WrongPassword(2),
    Validation(3),
    /**
     * The E-Mail address was invalid.
     */
    InvalidValidation(4),
    /**
     * There was an unspecified error.
     */
    Error(5),
    /**
     * The user has no insurance.
     */
    NoInsurance(6),
    /**
     * The initial password has expired.
     */
    InitialPwExpired(7),
    /**
     * The user is required to change their password.
     */
    ChangePassword(8),
    /**
     * The user entered a wrong initial password.
     */
    WrongInitialPw(9),
    /**
     * No network was available.
     */
    NotConnected(10),
    /**
     * No network was available.
     */
    Network(11),
    /**
     * The server's response did not contain a session token.
     */
    MissingSessionToken(12),
    /**
     * An SSL error occurred.
     */
    SSLError(13);

    companion object {
        /**
         * Any code from the server that no entry has maps to Unknown. Entries are searched by
         * value, not declaration order, so every value must stay unique.
         */
        fun from(value: Int) = values().firstOrNull { it.value == value } ?: Unknown
    }
}
