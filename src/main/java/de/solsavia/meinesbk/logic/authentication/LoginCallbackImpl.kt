/*
 * Reacts to the outcome of a login attempt made from the offline screen. An Ok or ChangePassword
 * response is turned into user session data, per-user auto-logout settings and session cookies.
 * Navigation to the login target runs only after the cookie write reports back. Every other
 * response code, and any error reported directly, resets the login session on the UI thread and
 * picks one of four error dialogs. The biometric and auto-logout managers are read from the
 * application once at construction and stay null when it is not a MeineSBKApplication, in which
 * case their steps are skipped.
 */
package de.solsavia.meinesbk.logic.authentication

import android.content.Context
import android.content.Intent
import android.webkit.CookieManager
import android.webkit.ValueCallback
import androidx.annotation.StringRes
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.cookies.setOgsSessionCookies
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.f.lifecycle.Md5HashGenerator
import de.solsavia.meinesbk.helper.common.DialogFactory
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.biometric.SCBiometricSettingManagerImpl
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.persistance.settings.SCAndroidSettingsStore
import de.solsavia.meinesbk.ui.dialog.DialogActivity
import de.solsavia.meinesbk.ui.offline.OfflineActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

private const val LOG_TAG = "LoginCallbackImpl"

class LoginCallbackImpl(
    private val activity: OfflineActivity,
    private val credential: LoginCredential,
    private val autoFillEnabled: Boolean
) : LoginCallback {

    /**
     * Built only when the application exposes app settings; onLoginError uses it to drop a stored
     * biometric entry after a wrong password.
     */
    private val biometricManager: SCBiometricSettingManagerImpl? =
        (activity.application as? MeineSBKApplication)?.appSettings?.let {
            val hashGenerator = Md5HashGenerator()
            SCBiometricSettingManagerImpl(it, hashGenerator)
        }

    private val autoLogoutManager: SCAutoLogoutManager? = (activity.application as? MeineSBKApplication)?.autoLogoutManager

    private fun handleLoginSuccess(stayLoggedIn: Boolean, useBiometric: Boolean, loginResponse: SCAPILoginResponse) {
        SCLog.d(LOG_TAG, "handleLoginResultSuccess:")

        // Missing session strings become empty strings, so SCUserData always gets non-null values;
        // the username comes from the submitted credential, not from the response.
        val user = SCUserData(
            serverSession = loginResponse.serverSession ?: "",
            userSession = loginResponse.userSession ?: "",
            sessionPersistence = loginResponse.sessionPersistence ?: "",
            userGroups = loginResponse.userGroupIds,
            username = credential.username,
            is2FA = loginResponse.isTwoFactorAuthenticated
        )

        activity.userManager.onLogin(user)

        // Two-factor is offered only for a plain login: with stayLoggedIn false, useBiometric
        // false and the server allowing it, the value is true; switching on either option makes it
        // false.
        val twoFactorAuthAllowed = !useBiometric && !stayLoggedIn && loginResponse.isTwoFactorAuthAllowed
        val pushSetting = SCPushSetting(loginResponse.pushSettings)
        val hashedUsername = Md5HashGenerator().getHashedUsername(credential.username)
        // Per-user settings live in a preferences file named by the hashed username, so each user
        // gets a separate store for the auto-logout manager.
        val userSettingsPreferences = activity.getSharedPreferences(hashedUsername, Context.MODE_PRIVATE)
        autoLogoutManager?.onLogin(SCAndroidSettingsStore(userSettingsPreferences))

        val cookieManager = CookieManager.getInstance()
        // Navigation waits for this callback so the target is opened with the session cookies in
        // place; the result flag is ignored, so a failed write still navigates.
        cookieManager.setOgsSessionCookies(activity.backendConfiguration, user, object : ValueCallback<Boolean?> {
            override fun onReceiveValue(result: Boolean?) {
                navigateToTarget(
                    targetUrl = loginResponse.target,
                    twoFactorAuthAllowed = twoFactorAuthAllowed,
                    shouldShowTosDialog = loginResponse.shouldShowSecureRiskDialog(),
                    pushSetting = pushSetting
                )
            }
        })
    }

    private fun navigateToTarget(targetUrl: String?, twoFactorAuthAllowed: Boolean, shouldShowTosDialog: Boolean, pushSetting: SCPushSetting) {

        val user = credential.username
        val baseUrl = activity.backendConfiguration.meineSbkUrlForEnvironment()
        val localeString = activity.getString(R.string.localization).lowercase(Locale.getDefault())
        // Only an English localization adds the /en prefix: a target of 42 gives /en/?id=42 in
        // English and /?id=42 otherwise. With no target, the URL manager's start page is used
        // instead.
        val path = if (localeString == "en") "/en" else ""
        val relativeUrl = if (targetUrl != null) "$path/?id=$targetUrl" else activity.urlManager.startPageUrl

        val absoluteUrl = "$baseUrl$relativeUrl"
        val targetLocation = activity.linkManager.targetLocationForUrl(absoluteUrl, activity.userManager)
        // An already pending location is kept; the login target fills the slot only when it is
        // empty.
        if (activity.linkManager.pendingNavigationLocation == null) {
            activity.linkManager.pendingNavigationLocation = targetLocation
        }
        // When autofill is enabled, the username is written to app settings with a fixed key;
        // apply saves it asynchronously.
        if (autoFillEnabled) {
            (activity.application as? MeineSBKApplication)?.appSettings?.edit()
                ?.put(user, "de.solsavia.meinesbk.AUTOFIL_INSURANCE_NUMBER")
                ?.apply()
        }

        // The computed two-factor flag, the dialog flag and the push setting are handed to the
        // activity's performLogout, which ends this flow.
        activity.performLogout(twoFactorAuthAllowed, shouldShowTosDialog, pushSetting)
    }

    /**
     * Stops the loading spinner first, then opens DialogActivity for a result with the title and
     * message resolved from string resources.
     */
    private fun showErrorDialog(@StringRes titleRes: Int, @StringRes messageRes: Int) {
        stopSpinner()

        val summary = DialogFactory.buildDialogBundleWithView(null, activity.getString(titleRes), activity.getString(messageRes))
        val dialogIntent = Intent(activity, DialogActivity::class.java)
        dialogIntent.putExtra("ARG_DIALOG_REQUEST_CODE", 257)
        dialogIntent.putExtras(summary)
        activity.startActivityForResult(dialogIntent, REQUEST_CODE)
    }

    private fun stopSpinner() {
        // Dispatchers.Main.immediate runs stopLoading at once when already on the main thread, as
        // it is when called from onLoginError, and otherwise posts it there.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            activity.stopLoading()
        }
    }

    companion object {
        private const val REQUEST_CODE = 256
    }

    /**
     * ChangePassword is treated like Ok and takes the full success path; every other code is
     * routed to onLoginError with no message.
     */
    override fun onLoginResult(stayLoggedIn: Boolean, useBiometric: Boolean, loginResponse: SCAPILoginResponse) {
        when (loginResponse.code) {
            SCLoginResponseCode.Ok, SCLoginResponseCode.ChangePassword -> {
                SCLog.d(LOG_TAG, "onLoginSuccess: login ok")
                handleLoginSuccess(stayLoggedIn, useBiometric, loginResponse)
            }
            else -> {
                SCLog.d(LOG_TAG, "onLoginSuccess: login failed - $loginResponse")
                onLoginError(useBiometric, null, loginResponse)
            }
        }
    }

    override fun onLoginError(useBiometric: Boolean, message: String?, loginResponse: SCAPILoginResponse) {
        SCLog.d(LOG_TAG, "onLoginFailure: ${loginResponse.code}")
        // All error handling runs on the UI thread because it stops the spinner and starts an
        // activity.
        activity.runOnUiThread {
            LoginManager.resetSession()

            var loginErrorCode = loginResponse.code

            // A wrong password for a username with biometrics enabled removes the stored biometric
            // entry and is reported as wrong fingerprint credentials. This happens whatever the
            // useBiometric flag says.
            if (loginErrorCode == SCLoginResponseCode.WrongPassword && biometricManager?.isBiometricEnabledFor(credential.username) == true) {
                biometricManager?.removeBiometricFor(credential.username)
                loginErrorCode = SCLoginResponseCode.WrongCredentialsFingerprint
            }

            when (loginErrorCode) {
                SCLoginResponseCode.WrongCredentialsFingerprint -> {
                    SCLog.d(LOG_TAG, "onLoginFailure: wrong credentials while fingerprint login")
                    showErrorDialog(R.string.error_login_title, R.string.error_biometric_wrong_credentials)
                }
                SCLoginResponseCode.Network, SCLoginResponseCode.NotConnected -> {
                    SCLog.d(LOG_TAG, "onLoginFailure: no connection")
                    showErrorDialog(R.string.error_login_title, R.string.error_internet_connection_message)
                }
                SCLoginResponseCode.SSLError, SCLoginResponseCode.NoResponse, SCLoginResponseCode.MissingSessionToken -> {
                    SCLog.d(LOG_TAG, "onLoginFailure: network error")
                    showErrorDialog(R.string.error_login_title, R.string.error_common_technical_problems)
                }
                else -> {
                    // Any remaining code, including a WrongPassword with no biometrics enabled,
                    // shows the wrong-credentials message.
                    SCLog.d(LOG_TAG, "onLoginFailure: other error - $loginResponse")
                    showErrorDialog(R.string.error_login_title, R.string.error_common_wrong_credentials)
                }
            }
        }
    }
}
