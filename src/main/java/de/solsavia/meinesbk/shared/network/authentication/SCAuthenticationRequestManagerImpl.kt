package de.solsavia.meinesbk.shared.network.authentication

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPI2FACredentials
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPICredentials
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPILoginResponse
import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPIOneTimePassword
import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.datamodel.user.SCUserData
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.client.features.RedirectResponseException
import io.ktor.http.HttpStatusCode
import io.ktor.http.Url

class SCAuthenticationRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
	private val appManager: SCAppManager
) : SCAuthenticationRequestManager {

    companion object {
        private const val TAG = "SCAuthenticationRequestManagerImpl"
    }

	/**
	 * The when has no else branch, so a new SCPlatformInfo value will not compile until it is
	 * mapped here. The two strings differ in case and are sent exactly as written.
	 */
	private val osType: String
		get() = when (appManager.platform) {
			SCPlatformInfo.iOS     -> "ios"
			SCPlatformInfo.Android -> "Android"
		}


	/**
	 * Shared by the credential, 2FA and OTP logins. Each one POSTs its body object to a path on
	 * the ogsServiceUrlForEnvironment base, and the reply is decoded by LoginRequestCallback.
	 */
	private fun requestLogin(urlString: String, parameter: Any, callback: SCAuthenticationClientCallback) {

		val url = Url("${backendConfiguration.ogsServiceUrlForEnvironment()}${urlString}")
		val requestCallback = LoginRequestCallback(callback)

		requestManager.doRequest(
            url = url,
            requestMethod = RequestMethod.POST,
            params = null,
            callback = requestCallback,
            body = parameter
        )
    }

    /**
     * Performs a request against the used login endpoint.
     * Depending on the callback result the user is either notified whether his login attempt was
     * successful or not.
     * @param username The user name.
     * @param password The password.
     * @param fcmToken The FCM token for server actions like push notifications.
     * @param callback The callback which is called on success and failure.
     */
    override fun requestCredentialLogin(username: String, password: String, fcmToken: String, callback: SCAuthenticationClientCallback) {
	    val createCredentialInstance = SCAPICredentials(user = username,
	                                                    password = password,
	                                                    pushDeviceToken = fcmToken,
	                                                    osType = osType)
		requestLogin(SCBackendAddress.ADDRESS_LOGIN.value, createCredentialInstance, callback)
    }

	/**
	 * Performs a 2FA login with credentials and a one time password.
	 * @param username The user name
	 * @param password The password
	 * @param otp The received one time password.
	 * @param fcmToken The FCM token for server actions like push notifications.
	 * @param callback The callback to distribute login result back to registered listeners.
	 */
    override fun requestDualLogin(username: String,
                                  password: String,
                                  otp: String,
                                  fcmToken: String,
                                  callback: SCAuthenticationClientCallback) {
	    val createCredentialInstance = SCAPI2FACredentials(user = username,
	                                                      password = password,
	                                                      otp = otp,
	                                                      pushDeviceToken = fcmToken,
	                                                      osType = osType)
	    requestLogin(SCBackendAddress.ADDRESS_LOGIN_2FA.value, createCredentialInstance, callback)

    }

	/**
	 * Decodes the raw response into SCAPILoginResponse, so the caller gets either a parsed
	 * response or an error and never a bare string.
	 */
	private class LoginRequestCallback(private val callback: SCAuthenticationClientCallback) : SCRequestCallback {

		override fun onError(throwable: Throwable) {
			callback.onError(throwable)
		}

		override fun onResponse(response: String) {
			SCLog.d(TAG, "LoginRequestCallback#onResponse")
			val loginResponse: SCAPILoginResponse = try {
				SCJson.decodeFromString(response)
			} catch (e: Exception) {
				onError(e)
				return
			}
			callback.onAuthenticationSuccess(loginResponse)
		}

	    override fun shouldLogError(throwable: Throwable): Boolean {
		    return true
	    }
	}

	/**
	 * Performs a request against the logout endpoint. User session data is
	 * needed for this request as all information will there by transmitted within the cookie.
	 * @param userData The user session data.
	 * @param callback The callback the call once status is available.
	 */
    override fun requestLogout(userData: SCUserData, callback: SCLogoutClientCallback) {

		// Logout uses the meineSbkUrlForEnvironment base, not the ogsService base that the login
		// calls use.
		val url = Url("${backendConfiguration.meineSbkUrlForEnvironment()}${SCBackendAddress.ADDRESS_LOGOUT.value}")
		val requestCallback = LogoutRequestCallback(callback)

	    val cookie: MutableMap<String, String> = mutableMapOf()
	    // The session reaches the server only through this single Cookie header, built from the
	    // three stored session values. The request has no body.
	    cookie["Cookie"] = "TRLSSESS=${userData.serverSession};fe_typo_user=${userData.userSession};sbkCookiePersistence=${userData.sessionPersistence}"

	    requestManager.doRequest(
		    url = url,
		    requestMethod = RequestMethod.POST,
		    params = null,
		    callback = requestCallback,
		    body = null,
		    headers = cookie
	    )

    }

	/**
	 * Every outcome ends in onLogoutComplete: null after a response, or the throwable after an
	 * error. Callers get exactly one completion either way.
	 */
	private class LogoutRequestCallback(private val callback: SCLogoutClientCallback) : SCRequestCallback {

		override fun onError(throwable: Throwable) {
			callback.onLogoutComplete(throwable)
		}

		override fun onResponse(response: String) {
			callback.onLogoutComplete(null)
		}

		override fun shouldLogError(throwable: Throwable): Boolean {
			// Logging is skipped only for a RedirectResponseException whose status equals
			// HttpStatusCode.Found. Every other error is logged.
			return throwable !is RedirectResponseException || throwable.response.status != HttpStatusCode.Found
		}

	}

	/**
	 * Performs a request against the otp endpoint. User session data is needed for this request.
	 * @param otp The OTP to use for authentication.
	 * @param userData The user session data
	 * @param callback The callback which is called on success or failure of this operation.
	 */
    override fun requestOtpLogin(otp: String,
                                 userData: SCUserData,
                                 callback: SCAuthenticationClientCallback) {
	    // Unlike the credential logins, the OTP step sends the existing session values in the body
	    // instead of a username and password.
	    val createCredentialInstance = SCAPIOneTimePassword(otp = otp,
	                                                      serverSession = userData.serverSession,
	                                                      userSession = userData.userSession,
	                                                      sessionPersistence = userData.sessionPersistence)


		requestLogin(SCBackendAddress.ADDRESS_LOGIN_OTP.value, createCredentialInstance, callback)
    }
}
