/*
 * Loads the start page by POSTing session values and a language to the start-page endpoint through
 * the authorized request manager. A local SCRequestCallback decodes the raw JSON response into
 * SCAPIStartPage and reports success or failure to the caller's SCStartPageCallback. Both outcomes
 * are delivered through coroutines launched on MainScope, so the caller's callback runs on the
 * main dispatcher rather than on the thread that completed the request.
 */
package de.solsavia.meinesbk.shared.network.startpage

import de.solsavia.meinesbk.shared.datamodel.common.SCLanguageCode
import de.solsavia.meinesbk.shared.datamodel.json.SCJson
import de.solsavia.meinesbk.shared.datamodel.network.RequestMethod
import de.solsavia.meinesbk.shared.datamodel.startpage.api.SCAPIStartPage
import de.solsavia.meinesbk.shared.datamodel.startpage.request.APIStartPageRequest
import de.solsavia.meinesbk.shared.logic.common.SCLog
import de.solsavia.meinesbk.shared.logic.startpage.SCStartPageCallback
import de.solsavia.meinesbk.shared.logic.user.SCUserManager
import de.solsavia.meinesbk.shared.network.common.SCAuthorizedRequestManager
import de.solsavia.meinesbk.shared.network.common.SCBackendAddress
import de.solsavia.meinesbk.shared.network.common.SCBackendConfiguration
import de.solsavia.meinesbk.shared.network.common.SCRequestCallback

import io.ktor.http.Url

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class SCStartPageRequestManagerImpl(
    private val requestManager: SCAuthorizedRequestManager,
    private val backendConfiguration: SCBackendConfiguration,
    private val language: SCLanguageCode,
    private val userManager: SCUserManager
) : SCStartPageRequestManager {

    companion object {
        private const val TAG = "SCStartPageRequestManager"
    }

    override fun requestStartPage(callback: SCStartPageCallback) {

        val url = Url("${backendConfiguration.ogsServiceUrlForEnvironment()}${SCBackendAddress.ADDRESS_START_PAGE.value}")
        // Missing user data or session fields become empty strings, so the request is still sent
        // when there is no session. The language is the enum constant's name in lower case.
        val request = APIStartPageRequest(
            feTypoUser = userManager.userData?.userSession ?: "",
            trlssess = userManager.userData?.serverSession ?: "",
            sbkCookiePersistence = userManager.userData?.sessionPersistence ?: "",
            lang = language.name.toLowerCase()
        )

        SCLog.d(TAG, "requestStartPage: url: $url")
        // Session values are left out of the log
        SCLog.d(TAG, "requestStartPage: parameter: lang=${request.lang}")

        // Built before the request is sent. Its methods run whenever doRequest reports back.
        val requestCallback = object : SCRequestCallback {
            override fun onError(throwable: Throwable) {
                SCLog.e(TAG, "requestStartPage#onError:", throwable)
                // Failures are moved to the main dispatcher, in the same way as successes below.
                MainScope().launch {
                    callback.onStartPageLoadFailed(throwable)
                }
            }

            override fun onResponse(response: String) {
                SCLog.d(TAG, "requestStartPage#onResponse: $response")

                val startPage: SCAPIStartPage = try {
                    SCJson.decodeFromString(
                        SCAPIStartPage.serializer(),
                        response
                    )
                } catch (e: Exception) {
                    // A decoding failure goes through onError, so the caller sees it as a load
                    // failure. The return stops the success path from running.
                    onError(e)
                    return
                }
                MainScope().launch {
                    callback.onStartPageLoaded(startPage)
                }
            }

            override fun shouldLogError(throwable: Throwable): Boolean {
                return true
            }
        }

        requestManager.doRequest(
            url = url,
            requestMethod = RequestMethod.POST,
            params = null,
            callback = requestCallback,
            body = request
        )
    }
}
