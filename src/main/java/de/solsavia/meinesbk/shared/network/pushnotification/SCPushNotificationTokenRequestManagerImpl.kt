/*
 * Registers a new push token with the service backend for the logged-in user. updateToken first
 * checks login state and user data. It then builds an update holding the session fields, the token
 * and an OS label from the platform, and sends it with an authorized PUT. The response is decoded
 * only to log its uuid. Failures, including a response that fails to decode, are logged and go no
 * further, so callers get no result.
 */
package de.solsavia.meinesbk.shared.network.pushnotification

import de.solsavia.meinesbk.shared.datamodel.common.SCPlatformInfo
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.datamodel.push.SCAPIPushNotificationTokenResponse
import de.solsavia.meinesbk.shared.datamodel.push.SCAPIPushNotificationTokenUpdate
import de.solsavia.meinesbk.shared.logic.common.SCAppManager
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCPushNotificationTokenRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val appManager: SCAppManager
) : SCPushNotificationTokenRequestManager {

    /**
     * The when is used as a return value with no else branch, so a new SCPlatformInfo value stops
     * compiling until it gets a label here.
     */
    private fun getOsType(): String {
        return when (appManager.platform) {
            SCPlatformInfo.Android -> "android"
            SCPlatformInfo.iOS -> "ios"
        }
    }

    private fun sendNewToken(tokenRequest: SCAPIPushNotificationTokenUpdate, callback: SCRequestCallback) {
        SCLog.d(TAG, "sendNewToken:")
        val url = Url(
            backendConfiguration.ogsServiceUrlForEnvironment() +
                SCBackendAddress.ADDRESS_PUSH_NOTIFICATION_TOKEN.value
        )
        // The update object is sent as the request body.
        requestManager.doRequest(url, RequestMethod.PUT, null, callback, tokenRequest)
    }

    override fun updateToken(userManager: SCUserManager, newToken: String) {
        SCLog.d(TAG, "updateToken: new fcm token: $newToken")
        // Both login and non-null user data are required; in either missing case the token is only
        // logged and never sent, and nothing here retries.
        if (userManager.isLoggedIn()) {
            val userData = userManager.userData
            if (userData != null) {
                sendNewToken(
                    SCAPIPushNotificationTokenUpdate(
                        userData.serverSession,
                        userData.userSession,
                        userData.sessionPersistence,
                        newToken,
                        getOsType()
                    ),
                    FCMTokenRequestCallback()
                )
            } else {
                SCLog.e(TAG, "updateToken: no userdata found")
            }
        } else {
            SCLog.d(TAG, "updateToken: no user is logged in")
        }
    }

    /**
     * Receives the PUT result; it holds no link back to any caller, so its only effect is logging.
     */
    inner class FCMTokenRequestCallback : SCRequestCallback {
        override fun shouldLogError(throwable: Throwable) = true

        override fun onError(throwable: Throwable) {
            SCLog.d("$TAG.FCMTokenRequestCallback", "onError:", throwable)
        }

        override fun onResponse(response: String) {
            SCLog.d("$TAG.FCMTokenRequestCallback", "onResponse:")
            val tokenResponse: SCAPIPushNotificationTokenResponse
            try {
                tokenResponse = SCJson.decodeFromString(SCAPIPushNotificationTokenResponse.serializer(), response)
            } catch (e: Exception) {
                // A body that does not decode as SCAPIPushNotificationTokenResponse is routed to
                // onError and logged like a request failure.
                onError(e)
                return
            }
            SCLog.d("$TAG.FCMTokenRequestCallback", "onResponse: updated fcm token successfully: ${tokenResponse.uuid}")
        }
    }

    companion object {
        private const val TAG = "SCPushNotificationTokenRequestManagerImpl"
    }
}
