/*
 * Runs the SDK side of an OTP login and turns its outcome into LoginManager calls. onLoginBegin
 * starts the SDK login. onLoginEnd then either posts a received OTP to the main thread as an
 * OtpLoginRunnable or maps a missing OTP to a failure. A FAILED result with a user message starts
 * a device deactivation, with this object passed as the StatusListener whose onStatusChanged calls
 * LoginManager.onReactivation.
 */
package de.solsavia.meinesbk.logic.ast.otp

import android.os.Handler
import android.os.Looper
import client.base.api.ast.sdk.AstSdk
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstStatus
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.logic.ast.AstSdkWrapper
import de.solsavia.meinesbk.logic.ast.StatusListener
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.logic.common.SCLog

class OtpLoginCallback(private val sdk: AstSdk
) : AstSdkWrapper(), StatusListener {

    override fun onStatusChanged(status: AstStatus, list: MutableList<String>) {
        SCLog.d("AstLoginManager", "onDeactivationEnd: Reactivation: status $status")
        LoginManager.onReactivation()
    }

    override fun onReport(deviceType: AstDeviceType?, userErrorId: Int) {
        super.onReport(deviceType, userErrorId)

        if (userErrorId != IGNORED_REPORT_CODE) {
            LoginManager.onAuthenticationFailure(AstStatus.FAILED, true)
        }
    }

    /**
     * When the SDK asks for credentials, the login is answered with a fixed char array and the
     * username LoginManager currently holds.
     */
    override fun onLoginBegin(deviceType: AstDeviceType?, typePolicy: MutableList<String>?) {
        super.onLoginBegin(deviceType, typePolicy)
        sdk.login(
            deviceType,
            "STATIC_SELRIRA_PASSWORD".toCharArray(),
            LoginManager.username
        )
    }

    override fun onLoginEnd(deviceType: AstDeviceType?, status: AstStatus?, otp: String?, userMsg: String?, timeFrom: Int, timeTo: Int) {
        super.onLoginEnd(deviceType, status, otp, userMsg, timeFrom, timeTo)

        if (otp.isNullOrBlank()) {
            SCLog.d("AstLoginManager", "onLoginEnd: received empty OTP")
            // retriable stays null when nothing should be reported, which covers a null status and
            // FAILED. OK without an OTP tears the SDK down and reports a final failure. Any other
            // status reports a retriable failure.
            val retriable = status?.let { astStatus ->
                when (astStatus) {
                    AstStatus.OK -> {
                        AstManager.deinitializeSdk()
                        false
                    }
                    AstStatus.FAILED -> {
                        if (userMsg != null) {
                            // Without a user message, FAILED does nothing at all, and no failure
                            // is reported either.
                            AstManager.deactivateDevice(userMsg, this) // reactivation
                        }
                        null // do nothing
                    }
                    else -> {
                        true
                    }
                }
            }
            status?.let { astStatus ->
                retriable?.let {
                    LoginManager.onAuthenticationFailure(astStatus, it)
                }
            }
        } else {
            SCLog.d("AstLoginManager", "onLoginEnd: received OTP")
            // A received OTP reaches LoginManager on the main thread. The empty-OTP branch above
            // calls LoginManager on the calling thread.
            Handler(Looper.getMainLooper()).post(OtpLoginRunnable(status, otp))
        }
    }

    companion object {

        // Report code that does not end the login
        private const val IGNORED_REPORT_CODE = 8063
    }
}
