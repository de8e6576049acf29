/*
 * Drives what the user sees at the end of a device activation. SDK activation, alert and report
 * events show the failure dialog through ActivationManager. A successful activation instead hands
 * this object to LoginManager for the OTP login. The login result then arrives through the
 * LoginCallback methods: a successful login pushes a rebuilt SCUserData into the user manager and
 * shows the success dialog. All dialogs use the activity field, so they reach whichever activity
 * was set last.
 */
package de.solsavia.meinesbk.logic.ast.activation

import androidx.fragment.app.FragmentActivity
import com.selrira.midapp.ast.api.enums.AstDeviceType
import com.selrira.midapp.ast.api.enums.AstStatus
import de.solsavia.meinesbk.activation.ActivationManager
import de.solsavia.meinesbk.logic.ast.AstSdkWrapper
import de.solsavia.meinesbk.logic.authentication.LoginCallback
import de.solsavia.meinesbk.logic.authentication.LoginManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager

/**
 * Each SDK override runs the AstSdkWrapper version first and then adds its own dialog or login
 * step. The user manager may be null; a successful login then shows the dialog but stores no user
 * data.
 */
class ActivationLoginCallback(private var activity: FragmentActivity, private val userManager: SCUserManager?) : AstSdkWrapper(), LoginCallback {

    override fun onLoginResult(isRelogin: Boolean, usernameChanged: Boolean, loginResponse: SCAPILoginResponse) {
        SCLog.d("AstLoginManager", "onLoginSuccess: otp login success")

        // Only Ok and ChangePassword update the user. The success dialog below sits outside the
        // when, so it is shown for every response code that reaches this method.
        when (loginResponse.code) {
            SCLoginResponseCode.Ok,
            SCLoginResponseCode.ChangePassword -> {
                userManager?.apply {
                    userData?.let {
                        // The stored fields are copied one by one, so only the username-changed
                        // flag comes from this login. If the manager holds no userData, nothing is
                        // stored.
                        val userData = SCUserData(
                            it.userGroups,
                            it.username,
                            it.serverSession,
                            it.userSession,
                            it.sessionPersistence,
                            usernameChanged
                        )
                        onLogin(userData)
                    }
                }
            }
            else -> {
                // no-op
            }
        }
        ActivationManager.showSuccessDialog(activity, loginResponse.shouldShowSecureRiskDialog())
    }

    override fun onLoginError(usernameChanged: Boolean, errorMessage: String?, loginResponse: SCAPILoginResponse) {
        SCLog.d("AstLoginManager", "onLoginFailure: otp login failed")
        ActivationManager.showFailedDialog(activity, errorMessage, false)
    }

    override fun onReport(deviceType: AstDeviceType?, userErrorId: Int) {
        super.onReport(deviceType, userErrorId)

        // Code 8050 only logs and shows no dialog. Every other report shows a non-retriable
        // failure dialog.
        if (userErrorId == AST_USER_ERROR_ID_ALERT_STATE) {
            SCLog.d("AstLoginManager", "onReport: 8050 - Alert state")
        } else {
            ActivationManager.showFailedDialog(activity, null, false)
        }
    }

    override fun onActivationEnd(deviceType: AstDeviceType?, status: AstStatus?) {
        super.onActivationEnd(deviceType, status)
        if (status == AstStatus.OK) {
            SCLog.d("AstLoginManager", "onActivationEnd: activation success")
            // A successful activation continues with the OTP login, whose result this callback
            // takes from LoginManager; a failed one shows the failure dialog.
            LoginManager.prepareOtpLogin(this)
        } else {
            SCLog.d("AstLoginManager", "onActivationEnd: activation failed")
            ActivationManager.showFailedDialog(activity, null, false)
        }
    }

    override fun onAlert(deviceType: AstDeviceType?, errorCode: Int, otpSdkHttpErrorCode: Int) {
        super.onAlert(deviceType, errorCode, otpSdkHttpErrorCode)
        // Only errorCode 500 together with SDK HTTP code 33 makes the dialog retriable. For
        // example, 500 with 34, or 501 with 33, shows a non-retriable one.
        val retriable = errorCode == 500 && otpSdkHttpErrorCode == 33
        ActivationManager.showFailedDialog(activity, null, retriable)
    }

    /**
     * Dialogs from any later callback go to this activity instead of the one passed to the
     * constructor.
     */
    fun setActivity(fragmentActivity: FragmentActivity) {
        this.activity = fragmentActivity
    }

    companion object {

        private const val AST_USER_ERROR_ID_ALERT_STATE = 8050
    }
}
