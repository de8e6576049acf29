/*
 * Reads and writes the user's push notification settings on the service backend through authorized
 * POST requests. Both calls take the session fields from the user manager's current user data and
 * send them in the request body. When there is no user data, empty strings are sent instead.
 * Reading decodes the JSON response into an SCPushSetting and reports null on any failure. Writing
 * reports only success or failure and ignores the response body.
 */
package de.solsavia.meinesbk.shared.network.pushnotification

import de.solsavia.meinesbk.shared.datamodel.authentication.SCAPIAuthenticatedRequestParameters
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.datamodel.push.APIPushSetting
import de.solsavia.meinesbk.shared.datamodel.push.APIPushSettingRequest
import de.solsavia.meinesbk.shared.datamodel.push.SCAPIFeaturePushSetting
import de.solsavia.meinesbk.shared.datamodel.push.SCPushSetting
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

class SCPushNotificationSettingRequestManagerImpl(
    private val userManager: SCUserManager,
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration
) : SCPushNotificationSettingRequestManager {
    override fun requestSettings(callback: SCPushNotificationSettingRequestCallback) {
        SCLog.d(TAG, "requestSetting:")
        val url = Url(
            backendConfiguration.ogsServiceUrlForEnvironment() +
                SCBackendAddress.ADDRESS_PUSH_NOTIFICATION_GET_SETTING.value
        )

        // Built fresh on each call, so the session values are read at request time; a missing user
        // yields empty strings rather than stopping the request.
        val parameters = SCAPIAuthenticatedRequestParameters(
            userManager.userData?.serverSession ?: "",
            userManager.userData?.userSession ?: "",
            userManager.userData?.sessionPersistence ?: ""
        )

        return requestManager.doRequest(
            url, RequestMethod.POST, null, object : SCRequestCallback {
                override fun shouldLogError(throwable: Throwable): Boolean {
                    return true
                }

                // Request errors and decoding errors both end here, so the caller sees null for
                // either and cannot tell them apart.
                override fun onError(throwable: Throwable) {
                    callback.onReceiveSetting(null)
                }

                override fun onResponse(response: String) {
                    SCLog.d(TAG, "requestSetting#onResponse: \n$response")
                    val setting: SCPushSetting
                    try {
                        // The response is first decoded as APIPushSetting only to check whether
                        // pushSettingsObj holds anything.
                        val apiSetting = SCJson.decodeFromString(APIPushSetting.serializer(), response)

                        // An absent or empty settings object yields a setting that wraps null;
                        // otherwise the same response string is decoded a second time, now as
                        // SCPushSetting.
                        setting = if (apiSetting.pushSettingsObj.isNullOrEmpty()) {
                            SCPushSetting(SCAPIFeaturePushSetting(null))
                        } else {
                            SCJson.decodeFromString(SCPushSetting.serializer(), response)
                        }
                    } catch (e: Exception) {
                        // Reuses onError so a malformed response reports null, and returns so the
                        // callback is not also called with a value.
                        onError(e)
                        return
                    }
                    callback.onReceiveSetting(setting)
                }
            },
            parameters
        )
    }

    override fun setSettings(setting: SCPushSetting, callback: SCPushNotificationSettingSetCallback) {
        SCLog.d(TAG, "setSettingState:")
        val url = Url(
            backendConfiguration.ogsServiceUrlForEnvironment() +
                SCBackendAddress.ADDRESS_PUSH_NOTIFICATION_SET_SETTING.value
        )

        // The session fields and the new setting travel together in one request body.
        val request = APIPushSettingRequest(
            userManager.userData?.serverSession ?: "",
            userManager.userData?.userSession ?: "",
            userManager.userData?.sessionPersistence ?: "",
            setting.pushSetting
        )

        return requestManager.doRequest(
            url, RequestMethod.POST, null, object : SCRequestCallback {
                override fun shouldLogError(throwable: Throwable): Boolean {
                    return true
                }

                override fun onError(throwable: Throwable) {
                    callback.onSetSetting(false)
                }

                override fun onResponse(response: String) {
                    SCLog.d(TAG, "setSettingState#onResponse: \n$response")
                    // Any response counts as success; the body is only logged.
                    callback.onSetSetting(true)
                }
            },
            request
        )
    }

    companion object {
        private const val TAG = "SCPushNotificationSettingRequestManagerImpl"
    }
}
