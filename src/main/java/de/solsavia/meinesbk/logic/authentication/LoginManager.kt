/*
 * Runs the app's login and logout as one process-wide object. login stores the credential and
 * options, builds the authentication request manager from the application, waits for the block
 * handler, fetches the push token and then starts the AST SDK. The AST outcome returns through
 * onAuthenticationSuccess or onAuthenticationFailure, which choose an OTP, dual or credential
 * backend request. Every backend reply passes through handleLoginFinished or handleLoginFailure to
 * the stored LoginCallback. Cookie clearing is counted so runAfterSync can hold work until it
 * ends, and login must have run with a MeineSBKApplication before any backend request, since the
 * lateinit fields are set only there.
 */
package de.solsavia.meinesbk.logic.authentication

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.webkit.CookieManager
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.selrira.midapp.ast.api.enums.AstStatus
import de.valvono.DSInstanceManager
import de.valvono.actionhandler.DSActionManager
import de.valvono.services.DSCallbackBroadcastActions
import de.valvono.singleton.DSLogic
import de.valvono.utils.DSLocalBroadcastManager
import de.solsavia.meinesbk.MeineSBKApplication
import de.solsavia.meinesbk.R
import de.solsavia.meinesbk.datamodel.common.LoginCredential
import de.solsavia.meinesbk.valvono.action.ValvonoActionHandler
import de.solsavia.meinesbk.utils.hasToken
import de.solsavia.meinesbk.d.navigation.hasToken
import de.solsavia.meinesbk.helper.common.StringHelper
import de.solsavia.meinesbk.helper.common.UserServiceBroadcastReceiver
import de.solsavia.meinesbk.logic.ast.AstCallback
import de.solsavia.meinesbk.logic.ast.AstManager
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLoginResponseCode
import de.solsavia.meinesbk.shared.datamodel.authentication.SCLogoutInformation
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.autologout.SCAutoLogoutManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.authentication.SCAuthenticationClientCallback
import de.solsavia.meinesbk.shared.network.authentication.SCAuthenticationRequestManager
import de.solsavia.meinesbk.shared.network.authentication.SCAuthenticationRequestManagerImpl
import de.solsavia.meinesbk.shared.network.authentication.SCLogoutClientCallback
import de.solsavia.meinesbk.shared.persistance.settings.SCSettingsStore
import javax.net.ssl.SSLHandshakeException

object LoginManager
{
    // region constants
    private const val LOG_TAG = "LoginManager"

    // endregion

    // region attributes

    private lateinit var authenticationRequestManager: SCAuthenticationRequestManager

    // Set from the push token fetch in login; if that fetch fails it keeps any earlier value, and
    // requests send an empty string while it is null.
    private var fcmToken: String? = null

    // Only read in handleLoginSuccess, when the insurance number is to be saved.
    private lateinit var settingsStore: SCSettingsStore

    // Lives as long as the object: login waits on it before fetching the push token, and
    // resetSession tells it about the logout.
    private val loginBlockHandler: LoginBlockHandler = LoginBlockHandler()

    // When true, a successful login saves the whitespace-trimmed username into the settings store.
    private var autofillInsuranceNumber: Boolean = false

    // Only stored by login and read back by isStayLoggedIn.
    private var stayLoggedIn: Boolean = false

    // Needed by the credential and dual logins; resetSession clears it, so those requests then
    // report a WrongPassword response with "no credentials" instead of calling the backend.
    private var loginCredential: LoginCredential? = null

    // Receives every login result or error; login, relogin and prepareOtpLogin replace it, and
    // resetSession leaves it in place.
    private var loginDelegate: LoginCallback? = null

    // Set only by login, which is why logout checks isInitialized before using it.
    private lateinit var autoLogoutManager: SCAutoLogoutManager

    // Its user data decides whether a confirmed AST leads to an OTP login or a dual login.
    private var userManager: SCUserManager? = null

    // Created anew by each loginFromActivity and registered for the user-service login-success
    // broadcast in startLogin.
    private var userServiceReceiver: UserServiceBroadcastReceiver? = null

    // Number of cookie clearings still running, and the blocks waiting for them to end.
    private var pendingSyncs: Int = 0

    // Blocks queued by runAfterSync while a clearing runs; onSyncFinished runs and empties them
    // together.
    private val afterSyncBlocks = mutableListOf<() -> Unit>()

    // endregion

    // region public interface

    /**
     * saves the login credential in a member field to start the login later
     */
    fun setLoginCredential(loginCredential: LoginCredential)
    {
        this.loginCredential = loginCredential
    }

    // Only sets the delegate, so the later AST callbacks report to it; no request is started here.
    fun prepareOtpLogin(callback: LoginCallback)
    {
        SCLog.d(LOG_TAG, "prepareOtpLogin: ")
        loginDelegate = callback
    }

    fun clearCookies(completion: () -> Unit)
    {
        // Counted on the calling thread before the post, so a runAfterSync called afterwards
        // already sees the clearing as pending.
        pendingSyncs++
        Handler(Looper.getMainLooper()).post {
            // Session cookies are removed first, then all cookies, and flush writes the empty
            // store before anything continues.
            CookieManager.getInstance().removeSessionCookies {
                CookieManager.getInstance().removeAllCookies {
                    CookieManager.getInstance().flush()
                    // completion runs before onSyncFinished, so the caller's work (such as
                    // logout's backend request) comes before any block waiting in runAfterSync.
                    completion.invoke()
                    onSyncFinished()
                }
            }
        }
    }

    /**
     * runs the block on the main thread once every pending cookie clearing (e.g. of a logout) has
     * finished, or at once when none is pending
     */
    fun runAfterSync(block: () -> Unit)
    {
        // The check is posted to the main looper, so it is queued behind work already posted
        // there.
        Handler(Looper.getMainLooper()).post {
            if (pendingSyncs > 0)
            {
                afterSyncBlocks.add(block)
            }
            else
            {
                block.invoke()
            }
        }
    }

    private fun onSyncFinished()
    {
        // Example: two clearings pending give 2; the first to finish leaves 1 and blocks keep
        // waiting; the second reaches 0 and runs them. Resetting to 0 keeps the count from going
        // below zero.
        pendingSyncs--
        if (pendingSyncs <= 0)
        {
            pendingSyncs = 0
            // Copying and clearing before running means each queued block runs exactly once, even
            // if a block queues more work.
            val blocks = afterSyncBlocks.toList()
            afterSyncBlocks.clear()
            blocks.forEach { it.invoke() }
        }
    }

    fun resetSession()
    {
        // Drops the credential and AST SDK state, but keeps the delegate, user manager and push
        // token.
        loginCredential = null
        loginBlockHandler.onLogout()
        AstManager.deinitializeSdk()
    }

    //region login

    fun login(activity: FragmentActivity, userManager: SCUserManager, autoLogoutManager: SCAutoLogoutManager, callback: LoginCallback, transactionCallback: AstCallback, credential: LoginCredential, stayLoggedIn: Boolean,
              autofillInsuranceNumber: Boolean)
    {
        SCLog.d(LOG_TAG, "doLogin:")

        this.userManager = userManager
        this.autoLogoutManager = autoLogoutManager
        this.loginDelegate = callback
        this.loginCredential = credential
        this.stayLoggedIn = stayLoggedIn
        this.autofillInsuranceNumber = autofillInsuranceNumber

        // If the application is not a MeineSBKApplication, both lateinit fields stay unset, or
        // keep the values from an earlier login.
        with(activity.application)
        {
            (this as? MeineSBKApplication)?.let {
                authenticationRequestManager = SCAuthenticationRequestManagerImpl(it.authorizedRequestManager, it.backendConfiguration, it.appManager)
                settingsStore = it.appSettings
            }
        }

        // Nothing further happens until the block handler reports the login as unblocked.
        loginBlockHandler.handleBlockedLogin(object : LoginBlockHandler.LoginCallback
        {
            override fun onUnblocked()
            {
                FirebaseInstanceId.getInstance().instanceId
                  .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult>
                     {
                         override fun onSuccess(instanceIdResult: InstanceIdResult)
                         {
                             fcmToken = instanceIdResult.token
                             SCLog.d(LOG_TAG, "doLogin#beginLogin: received fcm token $fcmToken")

                             // The AST SDK is started on both success and failure of the token
                             // fetch, so login goes on without a push token.
                             AstManager.initializeSdk(activity, transactionCallback)

                         }
                     })
                  .addOnFailureListener(object : OnFailureListener
                     {
                         override fun onFailure(exception: Exception)
                         {
                             SCLog.d(LOG_TAG, "doLogin#beginLogin: can't get fcm token")

                             AstManager.initializeSdk(activity, transactionCallback)
                         }
                     })
            }
        })
    }

    /**
     * logs in again with the stored credential and reports the result to the given callback
     */
    fun relogin(callback: LoginCallback)
    {
        SCLog.d(LOG_TAG, "relogin:")
        loginDelegate = callback
        // Passes false as the terms-and-conditions flag, and uses the credential stored by an
        // earlier login.
        doOgsCredentialLogin(false)
    }

    // endregion

    fun loginFromActivity(activity: Activity, requestLastTimeLoggedInInfo: Boolean, requestTermsAndConditions: Boolean, pushSetting: SCPushSetting?)
    {
        userServiceReceiver = UserServiceBroadcastReceiver(activity)

        // The username comes from the stored credential and is an empty string when none is set.
        startLogin(activity.baseContext, username, requestLastTimeLoggedInInfo, requestTermsAndConditions, pushSetting)
    }

    val username: String
        get() = loginCredential?.username.orEmpty()

    val password: String
        get() = loginCredential?.password.orEmpty()

    fun isStayLoggedIn(): Boolean
    {
        return stayLoggedIn
    }

    /**
     * resets the session and logs out from valvono and the backend
     *
     * @param logoutInformation Holding information why a logout is called
     * @param callback Callback for the logout request
     */
    fun logout(logoutInformation: SCLogoutInformation, callback: SCLogoutClientCallback)
    {
        SCLog.d(LOG_TAG, "logout: ${logoutInformation.cause} by ${logoutInformation.debugInfo}")

        // The session is reset right away, before the cookies are cleared; everything below waits
        // for the clearing to finish.
        resetSession()

        clearCookies {
            DSInstanceManager.getDsManager().stop()

            when
            {
                // The user service is only logged out when it reports a logged-in user.
                DSInstanceManager.getDsUserService().isUserLoggedIn ->
                {
                    DSInstanceManager.getDsUserService().logout()
                }
            }
            DSLogic.getInstance().setCurrentActivity(null)

            // The backend logout request is only sent when user data exists; otherwise this method
            // never invokes the callback.
            userManager?.userData?.let {
                authenticationRequestManager.requestLogout(it, callback)
            }
            userManager?.onLogout(logoutInformation)

            if (::autoLogoutManager.isInitialized)
            {
                autoLogoutManager.onLogout()
            }
        }
    }

    //endregion

    //region ast

    /**
     * handle a failure of ast
     */
    fun onAuthenticationFailure(status: AstStatus, requestTermsAndConditions: Boolean)
    {
        SCLog.d(LOG_TAG, "onAuthenticationFailure: $status")

        // Any AST failure status falls back to a login with the stored credential.
        doOgsCredentialLogin(requestTermsAndConditions)
    }

    /**
     * handle the successful confirmation  of ast
     */
    fun onAuthenticationSuccess(otp: String)
    {
        SCLog.d(LOG_TAG, "onAuthenticationSuccess:")

        val userData = userManager?.userData

        when
        {
            // Known user data leads to an OTP login for that user; without it, the OTP is sent
            // along with the stored credential.
            userData != null -> doOgsOtpLogin(otp, userData)
            else -> doOgsDualLogin(otp)
        }
    }

    //endregion

    fun onReactivation()
    {
        // The credential login starts only after the cookies are gone, so the request does not
        // reuse an old session.
        clearCookies {
            doOgsCredentialLogin(false)
        }
    }

    //region helper

    private fun buildNetworkErrorResponse(cause: Throwable): SCAPILoginResponse
    {
        // Example: an SSLHandshakeException gives SSLError; a timeout or any other error gives
        // Network.
        val code: Int = if (cause is SSLHandshakeException)
        {
            SCLoginResponseCode.SSLError.value
        }
        else
        {
            SCLoginResponseCode.Network.value
        }

        // The error message is taken from the cause, and every other field is empty or false.
        return SCAPILoginResponse(code, null, null, null, null, false, false, null, 0, cause.localizedMessage)
    }

    //endregion

    //region callback

    private fun handleLoginSuccess()
    {
        SCLog.d(LOG_TAG, "handleLoginSuccess:")

        val credential = loginCredential
        if (credential != null)
        {
            if (autofillInsuranceNumber)
            {
                SCLog.d(LOG_TAG, "handleLoginSuccess: saving insurance number")
                // Writes the trimmed username together with the autofill setting name; apply
                // commits the edit.
                settingsStore.edit().put(StringHelper.trimWhitespace(credential.username), "de.solsavia.meinesbk.AUTOFIL_INSURANCE_NUMBER").apply()
            }
        }
        else
        {
            SCLog.d(LOG_TAG, "handleLoginSuccess: no login credentials")
        }
    }

    /**
     * reports a failed login to the login delegate
     */
    private fun handleLoginFailure(authenticatedAst: Boolean, astTransactionHash: String?, response: SCAPILoginResponse)
    {
        SCLog.d(LOG_TAG, "handleLoginFailure:")

        // The elvis branch runs only when no delegate is set.
        loginDelegate?.run {
            onLoginError(authenticatedAst, astTransactionHash, response)
        } ?: SCLog.d(LOG_TAG, "handleLoginFailure: no login delegate")
    }

    /**
     * evaluates the login response and notifies the login delegate
     */
    private fun handleLoginFinished(requestTermsAndConditions: Boolean, authenticatedAst: Boolean, astTransactionHash: String?, response: SCAPILoginResponse)
    {
        SCLog.d(LOG_TAG, "handleLoginFinished:")

        loginDelegate?.let {
            when (response.code)
            {
                // Ok and ChangePassword both count as success; every other code is passed
                // unchanged to handleLoginFailure.
                SCLoginResponseCode.Ok, SCLoginResponseCode.ChangePassword ->
                {
                    // A blank persistence value is only logged; the login still goes on to the
                    // token check below.
                    response.sessionPersistence.orEmpty().takeIf { it.isBlank() }?.let {
                        SCLog.e(LOG_TAG, "handleLoginFinished: missing session token", MiddlwareSessionException(response))
                    }

                    // neither the response nor the stored user data carries a session token
                    if (!response.hasToken() && userManager?.hasToken() != true)
                    {
                        // Example: an Ok response without a token while the user manager is null
                        // or has no token becomes a MissingSessionToken failure, with
                        // authenticatedAst false, no hash and the original error message.
                        SCLog.e(LOG_TAG, "handleLoginFinished: missing session token", MiddlwareSessionException(response))

                        val newResponse = SCAPILoginResponse(SCLoginResponseCode.MissingSessionToken.value, null, null, null, null, false, false, null, 0, response.errorMessage)

                        handleLoginFailure(false, null, newResponse)
                        return
                    }

                    // The insurance number is saved before the delegate hears of the result.
                    handleLoginSuccess()

                    loginDelegate?.onLoginResult(requestTermsAndConditions, authenticatedAst, response)
                }
                else -> handleLoginFailure(authenticatedAst, astTransactionHash, response)
            }
        } ?: SCLog.d(LOG_TAG, "handleLoginFinished: no login delegate")
    }

    //endregion

    //region backend

    /**
     * login with the stored credentials
     */
    private fun doOgsCredentialLogin(requestTermsAndConditions: Boolean)
    {
        SCLog.d(LOG_TAG, "doOgsCredentialLogin:")

        loginCredential?.let {
            // The push token goes to the backend as an empty string when none was received.
            authenticationRequestManager.requestCredentialLogin(it.username, it.password, fcmToken.orEmpty(), object : SCAuthenticationClientCallback
            {
                override fun onAuthenticationSuccess(result: SCAPILoginResponse)
                {
                    // No OTP was involved, so authenticatedAst is false and there is no
                    // transaction hash.
                    handleLoginFinished(requestTermsAndConditions, false, null, result)
                }

                override fun onError(error: Throwable)
                {
                    handleLoginFailure(false, null, buildNetworkErrorResponse(error))
                }
            })

        } ?: run {
            loginDelegate?.onLoginError(requestTermsAndConditions, null,
                                        SCAPILoginResponse(SCLoginResponseCode.WrongPassword.value, null, null,
                                                           null, null, false, false,
                                                           null, 0, "no credentials"))
        }
    }

    /**
     * login with the otp and the stored credentials
     * used when no user data is available
     */
    private fun doOgsDualLogin(transactionHash: String)
    {
        SCLog.d(LOG_TAG, "doOgsDualLogin:")

        loginCredential?.let {
            authenticationRequestManager.requestDualLogin(it.username, it.password, transactionHash, fcmToken.orEmpty(), object : SCAuthenticationClientCallback
            {
                override fun onAuthenticationSuccess(response: SCAPILoginResponse)
                {
                    // Passes the response's two-factor flag as the first argument, and marks the
                    // AST as authenticated with its hash.
                    handleLoginFinished(response.isTwoFactorAuthenticated, true, transactionHash, response)
                }

                override fun onError(error: Throwable)
                {
                    // A network error reports the AST as authenticated but passes no transaction
                    // hash.
                    handleLoginFailure(true, null, buildNetworkErrorResponse(error))
                }
            })
        } ?: run {
            SCLog.d(LOG_TAG, "doOgsDualLogin: no login credentials")

            val response = SCAPILoginResponse(SCLoginResponseCode.WrongPassword.value, null, null, null, null, false, false, null, 0, "no credentials")

            loginDelegate?.onLoginError(true, transactionHash, response)
        }
    }

    /**
     * login with the otp for the known user data
     */
    private fun doOgsOtpLogin(transactionHash: String, userData: SCUserData)
    {
        SCLog.d(LOG_TAG, "doOgsOtpLogin:")

        // Needs only the transaction hash and the user data; the stored credential is not used.
        authenticationRequestManager.requestOtpLogin(transactionHash, userData, object : SCAuthenticationClientCallback
        {
            override fun onAuthenticationSuccess(response: SCAPILoginResponse)
            {
                handleLoginFinished(false, true, transactionHash, response)
            }

            override fun onError(error: Throwable)
            {
                val response = buildNetworkErrorResponse(error)
                // A network error here reports the hash but sets authenticatedAst to false.
                handleLoginFailure(false, transactionHash, response)
            }
        })
    }

    //endregion

    //region ast

    private fun startLogin(context: Context, username: String, requestLastTimeLoggedInInfo: Boolean, requestTermsAndConditions: Boolean, pushSetting: SCPushSetting?)
    {
        // The receiver listens only for the user-service login-success action.
        val intentFilter = IntentFilter().apply {
            addAction(DSCallbackBroadcastActions.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString())
        }

        val password = "PHOTO_SDK_PASSWORD"

        DSLocalBroadcastManager.registerLocalBroadcastReceiver(userServiceReceiver, intentFilter)
        // The three flags reach the action handler here, not the login call below.
        DSActionManager.registerActionHandler(ValvonoActionHandler(requestLastTimeLoggedInInfo, requestTermsAndConditions, pushSetting))
        DSInstanceManager.getDsUserService().login(username, password, false, context.getString(R.string.localization), true)
    }
    //endregion
}
