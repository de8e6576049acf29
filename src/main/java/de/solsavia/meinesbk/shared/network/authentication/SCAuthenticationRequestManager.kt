package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.user.SCUserData

/**
 * Login with credentials, with credentials plus one time password, with a one time password for an
 * existing session, and logout.
 */
interface SCAuthenticationRequestManager {
    fun requestCredentialLogin(username: String, password: String, fcmToken: String, callback: SCAuthenticationClientCallback)
    fun requestDualLogin(username: String, password: String, otp: String, fcmToken: String, callback: SCAuthenticationClientCallback)
    fun requestOtpLogin(otp: String, userData: SCUserData, callback: SCAuthenticationClientCallback)
    fun requestLogout(userData: SCUserData, callback: SCLogoutClientCallback)
}
