/*
 * Maps the status that came with a received OTP onto LoginManager. OK passes the OTP on as a
 * success, FAILED also deinitializes the SDK first, and any other non-null status is a retriable
 * failure. A null status reports nothing.
 */
package de.solsavia.meinesbk.logic.ast.otp

import com.selrira.midapp.ast.api.enums.AstStatus
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.logic.authentication.LoginManager

/**
 * Handles the result of [OtpLoginCallback.onLoginEnd] for a received OTP
 * on the main thread.
 */
internal class OtpLoginRunnable(
    private val status: AstStatus?,
    private val otp: String
) : Runnable {

    override fun run() {
        when (status) {
            AstStatus.OK -> {
                LoginManager.onAuthenticationSuccess(otp)
            }

            AstStatus.FAILED -> {
                AstManager.deinitializeSdk()
                LoginManager.onAuthenticationFailure(AstStatus.FAILED, true)
            }

            else -> {
                status?.let { LoginManager.onAuthenticationFailure(it, true) }
            }
        }
    }
}
